/*
 * Lists the user's messages, keeps them in sync with the server, and lets the user open,
 * swipe-delete or multi-select and delete them. initData starts a server fetch and, on each change
 * of the user LiveData, re-subscribes to the data source's message LiveData. Each list it emits
 * either creates the UserMessageAdapter or refreshes it, and an empty list shows the "no message"
 * state. The fragment is the adapter's select listener. Selection count changes flip the header
 * ViewSwitcher to its multi-select panel, and setMultiSelectMode keeps that panel and the
 * adapter's edit mode in step.
 */
package org.zalrivan.morningdew.user

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.hide

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.base.BaseSelectAdapter
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.entity.UserMessage
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.user.dataSource.UserMessageDataSource
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.getLocalizedQuantityText
import org.zalrivan.morningdew.view.LoadingLayout

import ui.util.dpToPx

class UserMessageFragment : BaseFragment(), BaseSelectAdapter.OnSelectListener<UserMessage> {
    companion object {
        fun newInstance(): UserMessageFragment {
            return UserMessageFragment()
        }
    }

    private var messages: LiveData<List<UserMessage>>? = null
    private lateinit var mUserDataSource: UserMessageDataSource

    override val layoutId: Int get() {
        return R.layout.fragment_user_message
    }

    /**
     * Android passes the hidden flag here, so false means the fragment has just been shown again,
     * and messages are refetched every time it reappears.
     */
    override fun onHiddenChanged(visible: Boolean) {
        super.onHiddenChanged(visible)
        if (isViewCreated) {
            if (!visible) {
                mUserDataSource.getMessageFromServer(this)
            }
        }
    }

    override fun initData() {
        mUserDataSource = UserMessageDataSource()
        mUserDataSource.getMessageFromServer(this)
        // Each user change swaps in a fresh messages LiveData. observeMessages drops the previous
        // observer first, so only one subscription is active.
        UserRepository.instance.getUserLiveData().observe(this) {
            observeMessages()
        }
    }

    override fun initView() {
        view!!.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            handleBackPressed()
        }
        view!!.findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            handleBackPressed()
        }
        view!!.findViewById<ImageView>(R.id.iv_delete).setOnClickListener {
            confirmDelete()
        }
        // The loading layout's error state is configured as the empty-list state, using the
        // no-message image and text, with the retry link hidden. Later calls to showErrorState
        // therefore mean "no messages".
        view!!.findViewById<TextView>(R.id.error_click).hide()
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).showError(R.drawable.loading_no_message, R.string.message_no_message)

        if (isPad) {
            // On tablets the back arrow becomes an invisible 12dp spacer, so the title keeps its
            // indent while no back button is shown.
            view!!.findViewById<ImageView>(R.id.iv_back).layoutParams.width = dpToPx(12)
            view!!.findViewById<ImageView>(R.id.iv_back).visibility = View.INVISIBLE
        }
        onFragmentReady()
    }

    override fun onSelectCountChanged(count: Int) {
        updateSelectedCount(count)
        // Any change in the selection count, including the first tick from a long press, brings
        // the multi-select header into view if it is not already showing.
        if (view!!.findViewById<ViewSwitcher>(R.id.view_switcher).currentView != view?.findViewById<LinearLayout>(R.id.ll_multiply)) {
            view!!.findViewById<ViewSwitcher>(R.id.view_switcher).showNext()
        }
    }

    override fun onEmpty() {
        view!!.findViewById<LoadingLayout>(R.id.loading_layout).showErrorState()
    }

    private fun setMultiSelectMode(flag: Boolean) {
        // Evaluated as (current view is the multi-select panel) == flag, so the method returns
        // early when the header is already in the requested mode. For example, flag true while the
        // panel is showing gives true == true and returns.
        if (view!!.findViewById<ViewSwitcher>(R.id.view_switcher).currentView == view?.findViewById<LinearLayout>(R.id.ll_multiply) == flag) {
            return
        }
        if (flag) {
            view!!.findViewById<ViewSwitcher>(R.id.view_switcher).showNext()
            // Entering the mode always starts the counter at zero with the delete button disabled.
            updateSelectedCount(0)
        } else {
            view!!.findViewById<ViewSwitcher>(R.id.view_switcher).showPrevious()
        }
        if (view!!.findViewById<RecyclerView>(R.id.rv_list).adapter != null) {
            (view!!.findViewById<RecyclerView>(R.id.rv_list).adapter as UserMessageAdapter).setEditMode(flag)
        }
    }

    private fun observeMessages() {
        messages?.removeObservers(this)
        messages = mUserDataSource.getMessages()
        messages!!.observe(this){ list ->
            val mList = list ?: mutableListOf()
            if (mList.isEmpty()) {
                // When the list becomes empty, for example after deleting every selected row,
                // selection mode is left so the header returns to normal.
                setMultiSelectMode(false)
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).showErrorState()
            }else {
                view!!.findViewById<LoadingLayout>(R.id.loading_layout).showContent()
            }
            // The adapter is created only on the first emission. Later emissions reuse it through
            // setData, which keeps its edit mode and listener.
            if (view!!.findViewById<RecyclerView>(R.id.rv_list).adapter == null) {
                view!!.findViewById<RecyclerView>(R.id.rv_list).run {
                    adapter = UserMessageAdapter().apply {
                        setData(mList)
                        listener = this@UserMessageFragment
                    }
                }
            }else {
                (view!!.findViewById<RecyclerView>(R.id.rv_list).adapter as UserMessageAdapter).setData(mList)
            }
        }
    }

    override fun onItemClick(position: Int, item: UserMessage) {
        // Marking the message as read and persisting it is what clears the row's unread dot.
        item.status = 1
        UserRepository.instance.updateMessage(item)
        openDetail(item)
    }

    override fun onItemRemoved(position: Int, item: UserMessage) {
        UserRepository.instance.insertMessage(item)
    }

    private fun openDetail(msg: UserMessage) {
        if (isPad) {
            activity?.let {
                if (it is MainActivity) {
                    // A tablet shows the detail in the side pane through the activity's view
                    // model. A phone replaces the current fragment instead.
                    it.viewModel.moreDetailCurrentFragment.setValue("normal" to UserMessageDetailFragment.newInstance(msg))
                }
            }
        } else {
            context?.let { replaceFragmentIfActivity(it, UserMessageDetailFragment.newInstance(msg)) }
        }
    }

    private fun updateSelectedCount(count: Int) {
        // The plural resource picks the wording from the count. The delete icon is enabled only
        // when at least one message is selected.
        view!!.findViewById<TextView>(R.id.tv_selected_count).text = context!!.getLocalizedQuantityText(R.plurals.selected_msg, count)
        view!!.findViewById<ImageView>(R.id.iv_delete).setEnabled(count != 0)
    }

    private fun confirmDelete() {
        // Reads the selection when the delete icon is pressed. With no adapter, the list is empty.
        val selectedData = view!!.findViewById<RecyclerView>(R.id.rv_list).adapter?.run {
            (this as UserMessageAdapter).getSelectedItems()
        } ?: emptyList()
        if (selectedData.isNotEmpty()) {
            ThemeAlertDialogBuild(context!!)
                    .content(getString(if (selectedData.size > 1) R.string.user_message_delete_selected else R.string.user_message_delete_selected_single))
                    .positiveText(R.string.delete)
                    .negativeText(R.string.cancel)
                    .onPositive { _, _ ->
                        view!!.findViewById<RecyclerView>(R.id.rv_list).adapter?.run {
                            // The messages are deleted in the repository first, then the same
                            // selected rows are removed from the adapter.
                            UserRepository.instance.deleteMessages(selectedData)
                            (this as UserMessageAdapter).removeSelected()
                        }
                        GAEventSendUtil.logMessageDelete(1)
                    }
                    .show()
        } else {
            // Pressing delete with nothing selected just leaves selection mode.
            setMultiSelectMode(false)
        }
    }

    /**
     * Both iv_back and iv_clear route here. The method always returns true: in multi-select mode
     * it only leaves that mode, and otherwise it hands the press to the activity.
     */
    fun handleBackPressed(): Boolean {
        if (view!!.findViewById<ViewSwitcher>(R.id.view_switcher).currentView == view?.findViewById<LinearLayout>(R.id.ll_multiply)) {
            setMultiSelectMode(false)
            return true
        } else {
            activity?.onBackPressed()
            return true
        }
    }

}
