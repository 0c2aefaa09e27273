/*
 * Shows the signed-in user's tags in a list whose items can be edited in place and dragged into a
 * new order. MyTagAdapter is fed from NoteViewModel's tag LiveData and wired to an
 * ItemTouchHelper, and its focus callbacks drive the complete button, toolbar focus and a mask
 * view from the host activity. While the fragment is visible the window resizes for the soft
 * keyboard; when it is hidden or destroyed the window pans instead and the adapter's item order is
 * saved. Each isLineLD change reloads and re-observes the tags, or clears the list when logged
 * out.
 */
package org.zalrivan.morningdew.more

import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible

import kotlinx.android.synthetic.main.fragment_my_tag.*

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.app.MainActivityViewModel
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.entity.Tag
import org.zalrivan.morningdew.ext.disableItemAnimations
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.ext.isEmptyOrNull
import org.zalrivan.morningdew.more.adapter.MyTagAdapter
import org.zalrivan.morningdew.note.datasource.NoteViewModel
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.itemtouchhelper.ItemTouchHelperCallback

import ui.util.dpToPx
import ui.util.setOnClick
import ui.util.hideKeyboard as hideViewKeyboard

class MyTagFragment : BaseFragment() {
    private val mNoteViewModel by lazy { ViewModelProviders.of(this).get(NoteViewModel::class.java) }
    /**
     * Uses activity!!, so the first access must happen while the fragment is attached; the lazy
     * delegate keeps that first instance afterwards.
     */
    val mainActivityViewModel by lazy { ViewModelProviders.of(activity!!).get(MainActivityViewModel::class.java) }
    val adapter by lazy { MyTagAdapter() }
    private val mMoveCallback by lazy {
        ItemTouchHelperCallback(adapter)
    }
    private val mItemTouchHelper by lazy {
        ItemTouchHelper(mMoveCallback)
    }
    /**
     * Kept in a field so the same observer can be attached again after isLineLD removes this
     * fragment's observers.
     */
    private var tagsObserver: Observer<List<Tag>>? = null

    private var maskView: View? = null

    override val layoutId: Int get() {
        return R.layout.fragment_my_tag
    }

    override fun initData() {
    }

    override fun setupToolbar() {
        val toolbar = mRootView.findViewById<View>(R.id.toolbar)
        // Returns unless the fragment is attached and the root view holds a Toolbar with this id;
        // the cast below assumes the host is an AppCompatActivity.
        if (activity == null || toolbar == null || toolbar !is Toolbar) return
        (activity as AppCompatActivity).apply {
            setSupportActionBar(toolbar)
            supportActionBar?.apply {
                // Tablets get no up arrow and a 24dp start content inset instead.
                if (App.getInstance().isTablet) {
                    setDisplayHomeAsUpEnabled(false)
                    toolbar.setContentInsetsRelative(24f.dpToPx(), 0)
                } else {
                    // -1 means no custom icon, so the default up indicator stays.
                    if (navigationIconRes != -1) {
                        setHomeAsUpIndicator(navigationIconRes)
                    }
                    setDisplayHomeAsUpEnabled(true)
                }
            }
        }
    }

    override fun initView() {
        rv_list.disableItemAnimations()
        maskView = activity?.let { it.findViewById<View>(R.id.view_mask) as View }
        activity?.window?.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        UploadSyncNoteDatasource.getInstance().syncIfNeeded(this, true)

        // Stays disabled until an item gains focus or the adapter holds edit text.
        tv_complete.isEnabled = false
        toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        // -1 marks that no item is focused.
        adapter.focusedPosition = -1
        rv_list.adapter = adapter
        // Focus is parked on the toolbar so no item starts out focused.
        toolbar.requestFocus()
        toolbar.isFocusable = true
        toolbar.isFocusableInTouchMode = true
        rv_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // A drag-scroll that starts while the button is enabled ends editing first.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (tv_complete.isEnabled) {
                        focusToolbarAndHideKeyboard()
                    }
                }
            }
        })
        mItemTouchHelper.attachToRecyclerView(rv_list)
        // The adapter hands a ViewHolder here to start a manual drag through the attached touch
        // helper.
        adapter.holderUnfocusListener = {
            mItemTouchHelper.startDrag(it)
        }
        // Example: gaining focus with empty text enables the button, while losing focus with text
        // "abc" still leaves it enabled.
        adapter.focusChangeListener = {
            val text = adapter.editText
            if (text.isNullOrEmpty()) {
                tv_complete.isEnabled = it
            } else {
                tv_complete.isEnabled = true
            }
            if (!it && adapter.lastItemFocused) {
                toolbar.requestFocus()
                toolbar.hideViewKeyboard()
            } else if (isPad && it && maskView?.visibility == View.VISIBLE) {
                maskView?.hide()
            }

            // Hide the mask once the keyboard is reported as closed
            if (!it && maskView?.visibility != View.VISIBLE && activity != null) {
                // Casts the host to MainActivity to read the keyboard pair.
                val pair = (activity as MainActivity).viewModel.observeKeyBoard.value
                if (pair != null && pair.second == 0) {
                    maskView?.visible()
                }
            }
        }
        adapter.onBackPressed = {
            tv_complete.isEnabled = false
        }

        tv_complete.setOnClick {
           focusToolbarAndHideKeyboard()
        }

        // Empty or null lists show the error state; otherwise content is shown only when
        // load_layout is not all hidden, with focus pulled off the list.
        tagsObserver = Observer<List<Tag>> { t ->
            adapter.submitList(t)
            if (isEmptyOrNull(t)) {
                load_layout.showErrorState()
            } else if (!load_layout.isAllHidden()) {
                load_layout.showContent()
                rv_list.clearFocus()
                toolbar.requestFocus()
            }
        }

        // Logged-out users never observe tags and see the error state directly.
        if (UserContext.getInstance().isLoggedIn) {
            mNoteViewModel.tags.observe(this, tagsObserver!!)
        } else {
            load_layout.showErrorState()
        }

        mainActivityViewModel.isLineLD.observe(this) {
            toolbar.requestFocus()

            // removeObservers drops every observer this fragment registered, so the reattach below
            // leaves a single registration.
            if (mNoteViewModel.tags.hasObservers()) {
                mNoteViewModel.tags.removeObservers(this@MyTagFragment)
            }
            if (UserContext.getInstance().isLoggedIn) {
                mNoteViewModel.reloadTags()
                mNoteViewModel.tags.observe(this, tagsObserver!!)
            } else {
                adapter.submitList(listOf())
                load_layout.showErrorState()
            }
        }
    }

    /**
     * Moves the focus to the toolbar, closes the soft keyboard and marks the last item as focused.
     */
    private fun focusToolbarAndHideKeyboard() {
        toolbar.requestFocus()
        toolbar.hideViewKeyboard()
        adapter.lastItemFocused = true
    }

    override fun onDestroyView() {
        toolbar?.hideViewKeyboard()
        activity?.hideKeyboard()
        // Set before the final save; showing the fragment again clears it.
        adapter.saveSuppressed = true
        adapter.saveItemOrder()

        // Tablets keep the resize mode; phones return to pan.
        if (!isPad && activity != null && activity!!.window != null) {
            activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        }
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            // On hide, order is saved before reset() clears the adapter's state, and the list
            // returns to the top.
            adapter.saveItemOrder()
            adapter.reset()
            rv_list?.scrollToPosition(0)
            activity?.hideKeyboard()
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            // On show, the flag from onDestroyView is cleared, resize mode is restored and a sync
            // is requested again.
            adapter.saveSuppressed = false
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            UploadSyncNoteDatasource.getInstance().syncIfNeeded(this, true)
        }
    }

    /**
     * Saves the order and clears the focused position without calling reset().
     */
    fun resetAdapter(): Unit {
        adapter.saveItemOrder()
        adapter.focusedPosition = -1
    }

}
