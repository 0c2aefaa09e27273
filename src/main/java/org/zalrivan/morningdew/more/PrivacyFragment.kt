/*
 * Shows a privacy settings screen with three toggles (syncing the signed-in user's data, analytics
 * collection and crash reporting), a policy link text and an entry to a third-party privacy page.
 * initView binds the views and click handlers, and initData subscribes to the repository's
 * sync-status and user LiveData; when the user id changes, both subscriptions are rebuilt. At the
 * end of initView the toggle values are stored as a baseline. When the fragment is hidden or its
 * view is destroyed, syncGaStatus logs an event for each toggle whose value now differs from that
 * baseline.
 */
package org.zalrivan.morningdew.more

import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData

import com.blankj.utilcode.util.hide
import com.blankj.utilcode.util.visible
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.zalrivan.morningdew.BuildConfig
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.config.PrivacySettings
import org.zalrivan.morningdew.entity.User
import org.zalrivan.morningdew.ext.isClickAllowed
import org.zalrivan.morningdew.ext.replaceFragmentIfActivity
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDataSource
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.PolicyLinkUtil

import ui.util.setOnClick

class PrivacyFragment : BaseFragment() {
    /**
     * Both LiveData references are kept so observeLiveData can remove the old observers before it
     * subscribes to fresh sources.
     */
    private var userLiveData: LiveData<User>? = null
    private var syncStatusLiveData: LiveData<Int>? = null
    /**
     * Baseline filled by initSwitchStates: key 1 is sync, 2 is analytics and 3 is crash, and the
     * same numbers go to logPrivacySetting; a missing key reads as null, which differs from both
     * true and false.
     */
    private val switchStates = mutableMapOf<Int, Boolean?>()
    /**
     * Starts from the user known when the fragment is constructed; onUserChanged compares each
     * emitted user's id against it.
     */
    private var lastUserId: String? = UserContext.getInstance().userId

    private fun syncGaStatus() {
        // Sync counts as on only for a logged-in user whose sync is allowed, so a logged-out user
        // always yields false here.
        val sync = (UserContext.getInstance().isLoggedIn &&
                UserRepository.getInstance().isCurrentSyncAllowed())

        // An event is sent only when a value changed since the baseline; for example, baseline
        // true and the user turned sync off sends (false, 1), while an unchanged value sends
        // nothing.
        if (switchStates[1] != sync) {
            GAEventSendUtil.logPrivacySetting(sync, 1)
        }
        if (switchStates[2] != PrivacySettings.analyticsEnable) {
            GAEventSendUtil.logPrivacySetting(PrivacySettings.analyticsEnable, 2)
        }
        if (switchStates[3] != PrivacySettings.crashEnable) {
            GAEventSendUtil.logPrivacySetting(PrivacySettings.crashEnable, 3)
        }
    }

    private fun initSwitchStates() {
        // Uses the same expression as syncGaStatus, so the later comparison is like for like.
        switchStates[1] = (UserContext.getInstance().isLoggedIn &&
                UserRepository.getInstance().isCurrentSyncAllowed())
        switchStates[2] = PrivacySettings.analyticsEnable
        switchStates[3] = PrivacySettings.crashEnable
    }

    private fun openThirdPartyPrivacy(view: View) {
        openPage(ChatPrivacyFragment::class.java)
    }

    private fun onToolbarBackClick(view: View) {
        // Only a MainActivity host can go back to SettingFragment, through its view model's page
        // event; with any other host the tap does nothing.
        if (activity is MainActivity) {
            val activity1 = activity as MainActivity?
            activity1!!.viewModel.pageEvent().setValue(
                Pair("normal", SettingFragment::class.java)
            )
        }
    }

    private fun openPage(clazz: Class<*>) {
        // On a pad the host switches pages through the "normal" page event; otherwise a new
        // instance is built reflectively, so clazz needs a public no-argument constructor and must
        // be a Fragment.
        if (isPad) {
            if (activity is MainActivity) {
                val activity1 = activity as MainActivity?
                activity1!!.viewModel.pageEvent().setValue(
                    Pair("normal", clazz)
                )
            }
        } else {
            val context = context
            if (context != null) {
                replaceFragmentIfActivity(context, clazz.newInstance() as Fragment)
            }
        }
    }

    private fun updateUserInfo(user: User?) {
        // Only userStatus 1 shows the id and mirrors the repository's sync flag; null or any other
        // status hides the id and unchecks sync.
        if (user != null && user.userStatus == 1) {
            if ((getCachedView(R.id.tv_user_id) as TextView).visibility != View.VISIBLE) {
                (getCachedView(R.id.tv_user_id) as TextView).visible()
            }
            (getCachedView(R.id.tv_user_id) as TextView).text = user.userId
            (getCachedView(R.id.switch_sync_user_data) as SwitchCompat?)?.isChecked = UserRepository.getInstance().isCurrentSyncAllowed()
        } else {
            (getCachedView(R.id.tv_user_id) as TextView).hide()
            (getCachedView(R.id.switch_sync_user_data) as SwitchCompat?)?.isChecked = false
        }
    }

    private fun observeLiveData() {
        // Drops the observer on the previous source first, so a stale source stops updating the
        // switch after the user changes.
        syncStatusLiveData?.removeObservers(this)
        syncStatusLiveData = UserRepository.getInstance().observeAllowSync()
        syncStatusLiveData?.observe(this, { integer: Int? -> onSyncStatusChanged(integer) })

        userLiveData?.removeObservers(this)
        userLiveData = UserRepository.getInstance().getUserLiveData()
        userLiveData?.observe(
            this
        ) { user: User? -> onUserChanged(user) }
    }

    /**
     * The switch is checked only when the user is logged in and the status equals 1; null or any
     * other value unchecks it.
     */
    private fun onSyncStatusChanged(integer: Int?) {
        (getCachedView(R.id.switch_sync_user_data) as SwitchCompat).isChecked = (UserContext.getInstance().isLoggedIn &&
                integer == 1)
    }

    private fun onUserChanged(user: User?) {
        updateUserInfo(user)
        // Subscriptions are rebuilt only on an id change, such as null to a real id. lastUserId is
        // updated first, so if the new user LiveData delivers its current value again, the repeat
        // call does not re-subscribe.
        if (lastUserId != user?.userId) {
            lastUserId = user?.userId
            observeLiveData()
        }
    }

    // Looks a view up in the fragment's root view and keeps it for later calls.
    fun getCachedView(id: Int): View? {
        // A miss on a null or not-yet-created view returns null without caching, so a later call
        // looks again; onDestroyView empties the cache because its views belong to the old
        // hierarchy.
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override val layoutId: Int get() = R.layout.activity_privacy

    /**
     * Also re-run from onHiddenChanged when the fragment is shown again, so the switches and the
     * baseline are refreshed from the stored settings each time.
     */
    override fun initView() {
        (getCachedView(R.id.tv_read_privacy) as TextView).text =
            PolicyLinkUtil.getAgreementLinkText(context!!)
        (getCachedView(R.id.tv_read_privacy) as TextView).movementMethod = LinkMovementMethod.getInstance()
        // Fills the user views from UserContext at once, before the LiveData delivers anything.
        updateUserInfo(UserContext.getInstance().user)
        (getCachedView(R.id.tv_allow_third_privacy) as TextView).setOnClickListener { view: View -> openThirdPartyPrivacy(view) }
        (getCachedView(R.id.switch_analytics) as SwitchCompat).isChecked = PrivacySettings.analyticsEnable
        (getCachedView(R.id.switch_crash) as SwitchCompat).isChecked = PrivacySettings.crashEnable
        (getCachedView(R.id.cl_sync_layout) as ConstraintLayout).setOnClick {
            // A logged-out tap opens the login dialog with sync allowed instead of flipping the
            // switch, and is dropped whenever isClickAllowed returns false.
            if (!UserContext.getInstance().isLoggedIn) {
                if (!isClickAllowed()) {
                    return@setOnClick
                }
                LoginFragment.newInstanceAllowSync(true)
                    .showDialog(fragmentManager!!)
            } else {
                (getCachedView(R.id.switch_sync_user_data) as SwitchCompat?)?.isChecked = !(getCachedView(R.id.switch_sync_user_data) as SwitchCompat).isChecked
                // The switch is flipped first, and its new state is then written to the
                // repository; turning sync on also triggers updateSpiritualGrowth.
                UserRepository.getInstance().setSyncAllowed((getCachedView(R.id.switch_sync_user_data) as SwitchCompat).isChecked)

                if ((getCachedView(R.id.switch_sync_user_data) as SwitchCompat).isChecked) {
                    LifeTreeDataSource().updateSpiritualGrowth(activity!!, null, true)
                }
            }
        }
        (getCachedView(R.id.cl_analytics_layout) as ConstraintLayout).setOnClick {
            (getCachedView(R.id.switch_analytics) as SwitchCompat).isChecked = !(getCachedView(R.id.switch_analytics) as SwitchCompat).isChecked
            PrivacySettings.analyticsEnable = (getCachedView(R.id.switch_analytics) as SwitchCompat).isChecked
            // The stored preference changes in every build, but Firebase collection is switched
            // only when the build type is "release".
            if (BuildConfig.BUILD_TYPE == "release") {
                FirebaseAnalytics.getInstance(context!!).setAnalyticsCollectionEnabled((getCachedView(R.id.switch_analytics) as SwitchCompat).isChecked)
            }
        }
        (getCachedView(R.id.cl_crash_layout) as ConstraintLayout).setOnClick {
            (getCachedView(R.id.switch_crash) as SwitchCompat).isChecked = !(getCachedView(R.id.switch_crash) as SwitchCompat).isChecked
            PrivacySettings.crashEnable = (getCachedView(R.id.switch_crash) as SwitchCompat).isChecked
            if (BuildConfig.BUILD_TYPE == "release") {
                FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled((getCachedView(R.id.switch_crash) as SwitchCompat).isChecked)
            }
        }
        onFragmentReady()

        // Only pads get a toolbar back handler, matching isBackNavEnabled being false there.
        if (isPad) {
            (getCachedView(R.id.toolbar) as Toolbar).setNavigationOnClickListener { view: View -> onToolbarBackClick(view) }
        }

        // The baseline is taken last, after the switches are set, so syncGaStatus measures changes
        // from what the screen showed.
        initSwitchStates()
    }

    override fun initData() {
        observeLiveData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // Hiding logs the changed toggles and showing rebuilds the screen, both only once the view
        // exists.
        if (isViewCreated) {
            if (hidden) {
                syncGaStatus()
            } else {
                initView()
            }
        }
    }

    override val isBackNavEnabled: Boolean get() = !isPad

    override fun onDestroyView() {
        // Logs before the base teardown and the cache clear, while the repository and settings
        // still hold the final values.
        syncGaStatus()
        super.onDestroyView()
        viewCache.clear()
    }
}
