/*
 * Runs the settings screen, which clears the cache, opens the privacy page, toggles night mode and
 * turns push notifications on or off. Views are looked up through findCachedView, whose cache is
 * emptied in onDestroyView, so lookups never return views from an old view hierarchy. initView
 * runs again each time the fragment is shown after being hidden. initFcmSwitch runs on every
 * onResume, so the push switch is re-read after the user returns from elsewhere. On pad, several
 * actions post to MainActivity's viewModel instead of acting locally.
 */
package org.zalrivan.morningdew.more

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import cn.callarel.nightmodel.NightModelManager
import com.blankj.utilcode.util.isApi33OrLater
import com.blankj.utilcode.util.ClickUtils
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.ext.showFragmentToast
import org.zalrivan.morningdew.fcm.FcmUtil
import org.zalrivan.morningdew.more.cleanAppData.CacheRemover
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.plan.sync.SyncThrottle
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.AppSettings.isNightMode
import org.zalrivan.morningdew.util.requestNotificationPermission
import org.zalrivan.morningdew.util.ApiLevelChecker.isHighApiLevel
import ui.util.isNetworkConnected
import ui.util.setOnClick

/**
 * 设置界面
 */
class SettingFragment : BaseFragment() {

    companion object {
        /**
         * Request code checked in onActivityResult; results with any other code are ignored there.
         */
        private const val RQ_FCM_NOTIFICATION = 1450
    }

    override val layoutId: Int
        get() = R.layout.fragment_setting
    override val isBackNavEnabled: Boolean
        get() = !isPad

    override fun initData() {
    }

    private fun showClearCacheDialog() {
        // The dialog is built only while the fragment is attached; if context is null, ta stays
        // null and nothing is shown.
        val ta = context?.let { ctx ->
            ThemeAlertDialogBuild(ctx)
                .positiveText(getString(R.string.clear_cache_dialog_title))
                .negativeText(getString(R.string.cancel))
                .content(R.string.clear_cache_dialog_confirm)
                .onPositive { _, _ ->
                    CacheRemover.clearCache {
                        (findCachedView(R.id.tv_cache_size) as TextView).text = CacheRemover.getCacheSize()
                        // This runs inside the clearCache completion callback, after the size
                        // label has been refreshed and before the toast.
                        activity?.let { LanguageUtil.applyLanguage(it) }
                        showFragmentToast(R.string.clear_cache_done)
                    }
                    // These three sync resets run as soon as clearCache returns, not inside its
                    // callback, so they do not wait for the cleanup to finish.
                    SyncThrottle.resetPlanSync()
                    SyncUpLoadCollectionDataSource.resetTimestamps()
                    UploadSyncNoteDatasource.getInstanceHolder().resetLastSyncTime()
                }
        }
        ta?.show()
    }

    override fun initView() {
        applyStatusBarStyle()
        initNightSwitch()

        refreshCacheSize()
        (findCachedView(R.id.ll_clear_cache) as LinearLayout?)?.setOnClick {
            showClearCacheDialog()
        }
        (findCachedView(R.id.tv_privacy) as TextView?)?.setOnClick {
            navigateTo(PrivacyFragment::class.java)
        }
        onFragmentReady()

        // On high API levels, both switches get their label text from string resources.
        if (isHighApiLevel()) {
            (findCachedView(R.id.switch_fcm) as SwitchCompat?)?.text = getString(R.string.setting_pushPermissionGuide)
            (findCachedView(R.id.switch_night) as SwitchCompat?)?.text = getString(R.string.setting_nightTheme)
        }
        // On each night-mode change, phones get the toolbar back icon set again and the night
        // switch is re-synced from isNightMode().
        NightModelManager.observe(this) {
            if (!isPad) {
                (findCachedView(R.id.toolbar) as Toolbar?)?.setNavigationIcon(R.drawable.ic_left_arrow)
            }
            (findCachedView(R.id.switch_night) as SwitchCompat?)?.isChecked = isNightMode()
        }
    }

    private fun refreshCacheSize() {
        (findCachedView(R.id.tv_cache_size) as TextView?)?.text = CacheRemover.getCacheSize()

        // Before a new observer is attached to the activity viewModel, this fragment's observers
        // on mainViewModel's observeRefreshCacheSize are removed. Without that, repeated initView
        // calls would stack observers here.
        if (isPad && activity is MainActivity) {
            mainViewModel?.observeRefreshCacheSize?.removeObservers(this)
            (activity as MainActivity).viewModel.observeRefreshCacheSize.observe(this) {
                (findCachedView(R.id.tv_cache_size) as TextView).text = CacheRemover.getCacheSize()
            }
        }
    }

    private fun initFcmSwitch() {
        // The switch is checked only when all three hold: Play services are available, the stored
        // scFcmEnable flag is true, and notification permission is granted.
        activity?.let { ctx ->
            (findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked = FcmUtil.isPlayServicesAvailable() && FcmUtil.fcmConfig.scFcmEnable && FcmUtil.hasNotificationPermission(ctx)
            (findCachedView(R.id.ll_switch_fcm) as LinearLayout?)?.setOnClickListener {
                // The tap does not toggle the switch itself; its current state picks the branch.
                // Checked leads to a confirmation before turning off, unchecked leads to the
                // enable path.
                if ((findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked) {
                    ThemeAlertDialogBuild(ctx)
                        .title(R.string.turn_off_message_notification)
                        .content(R.string.turn_off_msg_confirm_title)
                        .positiveColorRes(R.color.App_Theme_ProgressColor)
                        .positiveText(R.string.no_thanks)
                        .onPositive { _, _ ->
                            (findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked = false
                            // Switch, stored flag and analytics are updated only when the user
                            // confirms with the positive button; cancel leaves everything
                            // unchanged.
                            setFcmEnabled(false)
                            GAEventSendUtil.logPushNotificationSetting(false)
                        }
                        .negativeColorRes(R.color.App_Theme_ProgressColor)
                        .negativeText(R.string.cancel)
                        .show()
                } else {
                    if (!FcmUtil.hasNotificationPermission(ctx)) {
                        // On API 33 and later, a runtime permission request is made; granting
                        // enables push, and denying leaves the switch unchecked.
                        if (isApi33OrLater()) {
                            requestNotificationPermission({
                                (findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked = true
                                setFcmEnabled(true)
                                GAEventSendUtil.logPushNotificationSetting(true)
                            }, {
                                (findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked = false
                            })
                        } else {
                            // On older versions, FcmUtil shows its own dialog and the switch is
                            // not changed here. onResume or onActivityResult re-reads it later.
                            FcmUtil.showNotificationPermissionDialog(ctx, this, false, null)
                        }
                    } else {
                        (findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked = true
                        setFcmEnabled(true)
                        GAEventSendUtil.logPushNotificationSetting(true)
                    }
                }
            }
        }
    }

    /**
     * The flag is written before subscribeTopics is called.
     */
    private fun setFcmEnabled(enable: Boolean) {
        FcmUtil.fcmConfig.scFcmEnable = enable
        context?.let {
            isNetworkConnected(it)
        }
        FcmUtil.fcmConfig.subscribeTopics()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the switch reflects permission changes made in system settings
        // while the fragment was paused.
        initFcmSwitch()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // 重新显示时刷新界面
        if (isViewCreated && !hidden) {
            initView()
        }
    }

    private fun applyStatusBarStyle() {
        // Its only action is to apply the language to the context; it does nothing while detached.
        context?.let { LanguageUtil.applyLanguage(it) }
    }

    private fun initNightSwitch() {
        // Taps within 600 ms of the last one are ignored. The switch is flipped first, so the
        // analytics call logs the new state after toggleNightMode. On pad, SettingFragment is
        // posted as the current detail fragment again.
        ClickUtils.applySingleDebouncing(findCachedView(R.id.ll_switch_night) as LinearLayout?, 600L) {
            (findCachedView(R.id.switch_night) as SwitchCompat).isChecked = !(findCachedView(R.id.switch_night) as SwitchCompat).isChecked
            NightModelManager.toggleNightMode()
            GAEventSendUtil.logNightModeSetting((findCachedView(R.id.switch_night) as SwitchCompat).isChecked)
            if (isPad) {
                App.getInstance().mainActivity?.viewModel?.moreDetailCurrentFragment?.value = "normal" to SettingFragment::class.java
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun navigateTo(c: Class<*>) {
        // On pad, the class is handed to MainActivity's viewModel as a pair with "normal". On
        // phone, the class is instantiated through its no-argument constructor and must be a
        // Fragment, or the cast fails.
        if (isPad) {
            if (activity is MainActivity) {
                (activity as MainActivity).viewModel.moreDetailCurrentFragment.value = "normal" to c
            }
        } else {
            context?.let {
                it.replaceFragmentIfActivity(c.newInstance() as Fragment)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        activity?.let { ctx ->
            if (requestCode == RQ_FCM_NOTIFICATION) {
                (findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked = FcmUtil.isPlayServicesAvailable() && FcmUtil.fcmConfig.scFcmEnable && FcmUtil.hasNotificationPermission(ctx)
                if ((findCachedView(R.id.switch_fcm) as SwitchCompat).isChecked) {
                    GAEventSendUtil.logPushNotificationSetting(true)
                }
            }
        }
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }


    /**
     * Looks a view up in the cache first, then in the fragment's view. A miss while view is null
     * is not cached, so a later call can still find the view.
     */
    fun findCachedView(id: Int): View? {
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        return cachedView
    }


}
