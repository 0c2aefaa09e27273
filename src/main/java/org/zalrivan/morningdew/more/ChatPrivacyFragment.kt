/*
 * Lists chat platforms, each with a switch that stores in PlatformPrivacyPrefs whether that
 * platform is enabled. The first emission from ChatStore.getPlatformsData builds the adapter, and
 * later emissions are submitted to it. Any privacy change redraws every row. On tablets the
 * toolbar's back action asks MainActivity to show PrivacyFragment, and the navigation icon is
 * re-tinted on every night-mode change.
 */
package org.zalrivan.morningdew.more

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.callarel.nightmodel.NightModelManager
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.ext.getColor
import org.zalrivan.morningdew.livechat.ChatService
import org.zalrivan.morningdew.livechat.PlatformPrivacyPrefs
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.util.DrawableTintUtil
import org.lorsavan.livechat.ChatConfig
import org.lorsavan.livechat.ChatStore
import org.lorsavan.livechat.PlatformBean
import org.lorsavan.screenadapt.recyclerview.ScreenListAdapter
import org.lorsavan.screenadapt.recyclerview.ScreenViewHolder

class ChatPrivacyFragment : BaseFragment() {

    var cachedViews = mutableMapOf<Int, View>()

    /**
     * Stores the first non-null findViewById result for each id until clearViewCache runs in
     * onDestroyView.
     */
    fun findCachedView(viewId: Int): View? {
        val cachedView = cachedViews[viewId]
        return if (cachedView == null) {
            val view = view?.findViewById<View>(viewId)
            view?.let { cachedViews.put(viewId, it) }
            view
        } else {
            cachedView
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        clearViewCache()
    }

    /**
     * Rows are rebound only when the flag is false. They are rebound only after the view exists,
     * because before that the lookup returns null and the non-null cast would throw.
     */
    override fun onHiddenChanged(isVisibleToUser: Boolean) {
        super.onHiddenChanged(isVisibleToUser)

        if (isViewCreated) {
            if (!isVisibleToUser) {
                (findCachedView(R.id.rv_chat_privacy) as RecyclerView).adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun clearViewCache() {
        cachedViews.clear()
    }

    override val layoutId get() = 2131558514

    override fun initView() {
        (findCachedView(R.id.toolbar) as Toolbar).setTitle(getString(2131886419))
        // Any change to the stored settings rebinds every row, so each switch shows its new value.
        PlatformPrivacyPrefs.privacyChanges.observe(this) {
            (findCachedView(R.id.rv_chat_privacy) as RecyclerView).adapter?.apply {
                notifyDataSetChanged()
            }
        }
        // Only on tablets does a navigation click post the pair "normal" and PrivacyFragment to
        // MainActivity's fragmentChange; elsewhere no listener is set here.
        if (isPad) {
            (findCachedView(R.id.toolbar) as Toolbar).apply {
                setNavigationOnClickListener {
                    if (activity is MainActivity) {
                        (activity as MainActivity).viewModel.fragmentChange.setValue(
                            Pair("normal", PrivacyFragment::class.java)
                        )
                    }
                }
            }
        }
        // Later emissions go through submitList on the adapter created for the first list.
        ChatStore.getPlatformsData().observe(this) { list ->
            if ((findCachedView(R.id.rv_chat_privacy) as RecyclerView).adapter == null) {
                (findCachedView(R.id.rv_chat_privacy) as RecyclerView).adapter =
                    object : ScreenListAdapter<PlatformBean>(list) {

                        override val itemLayoutId: Int get() {
                            return 2131558549
                        }

                        override fun onBindItem(
                            holder: ScreenViewHolder, item: PlatformBean
                        ) {
                            val switcher = holder!!.rootView?.findViewById<SwitchCompat>(R.id.switch_compat) as SwitchCompat
                            switcher.text = item.name
                            // Clearing the listener before setting isChecked stops a recycled row
                            // from firing the previous item's listener and saving that value.
                            switcher.setOnCheckedChangeListener(null)
                            switcher.isChecked = PlatformPrivacyPrefs.isEnabled(item.platform)
                            // Each toggle first saves the new value through setEnabled, with false
                            // as its third argument.
                            switcher.setOnCheckedChangeListener { _, isChecked ->
                                PlatformPrivacyPrefs.setEnabled(
                                    item.platform, isChecked, false
                                )
                                // Only the "chat" platform drives ChatService. It runs only when
                                // the user is not disabled, the switch is on and
                                // ChatConfig.isChatted is true; every other case stops it.
                                if (item.platform == "chat") {
                                    // livechat 平台开关
                                    if (!UserContext.getInstance().isDisabled && isChecked && ChatConfig.isChatted) {
                                        ChatService.toggle(true)
                                    } else {
                                        ChatService.toggle(false)
                                    }
                                }
                            }
                        }
                    }
            } else {
                ((findCachedView(R.id.rv_chat_privacy) as RecyclerView).adapter as ScreenListAdapter<PlatformBean>).submitList(list)
            }
        }
        // Tints the toolbar's current navigation icon with a colour resource each time the night
        // mode changes.
        NightModelManager.observe(this) {
            (findCachedView(R.id.toolbar) as Toolbar).setNavigationIcon(DrawableTintUtil.tintDrawable((findCachedView(R.id.toolbar) as Toolbar).navigationIcon, getColor(2131100284)))
        }
    }

    /**
     * Data arrives only through the observers registered in initView.
     */
    override fun initData() {
    }

}
