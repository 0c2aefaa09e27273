/*
 * Signs the user out after optionally syncing local data, and checks or restores the account when
 * the app starts. checkSyncAndLogout picks a path: log out at once when nothing is pending, sync
 * first when online, or ask for confirmation when sync is not allowed or the device is offline.
 * syncDataAndLogout starts the plan, growth, collection and note tasks, and each task reports once
 * through its own PublishSubject. A shared counter adds up these reports and calls doLogout on the
 * fourth, whether or not the tasks succeeded. checkUserOnPower registers or logs in according to
 * UserContext and sends the result codes on to the listener or to the logout dialog.
 */
package org.zalrivan.morningdew.user.utils

import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.DeviceIdManager
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import ui.util.isNetworkConnected
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.config.ResultCodes
import org.zalrivan.morningdew.delegate.create as preference
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.ifTrue
import org.zalrivan.morningdew.more.SettingFragment
import org.zalrivan.morningdew.more.datasource.MyCollectionRepository
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.plan.datasource.PlanRepository
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.user.LoginFragment
import org.zalrivan.morningdew.user.dataSource.UserContext
import org.zalrivan.morningdew.user.dataSource.UserDataSource
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.user.lifeTree.LifeTree
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDataSource
import org.zalrivan.morningdew.more.cleanAppData.CacheRemover
import org.zalrivan.morningdew.util.PolicyLinkUtil
import account.AccountListener as UserHelperListener

/**
 * The optional listener receives onSignedOut, onSignedIn and onAccountUpdated; a null listener
 * just skips those notifications.
 */
class UserHelper @JvmOverloads constructor(val listener: UserHelperListener? = null) {

    /**
     * Clears sync state and the life tree, logs out the UserContext and notifies the listener. On
     * tablets it also resets the detail pane to SettingFragment. Last, it restores the client id
     * saved in the "LiveChat" preferences under the device id, but only when that stored value is
     * non-empty.
     */
    private fun doLogout() {
        SyncUpLoadCollectionDataSource.clearSyncData()
        LifeTreeDataSource().resetLifeTree()
        SyncUpLoadUserPlanDataUtil.isNeedUpload = true
        SyncUpLoadUserPlanDataUtil.resetPendingSync()
        UserContext.getInstance().logout()
        listener?.onSignedOut()
        App.getInstance().apply {
            if (isTablet()) {
                getMainActivity()?.getViewModel()?.moreDetailCurrentFragment?.value = Pair("normal", SettingFragment::class.java)
            }
        }
        val chatPrefs = SPUtils.getInstance("LiveChat")
        val clientId = chatPrefs.getString(DeviceIdManager.get().deviceId ?: "", "")
        clientId.isNotEmpty().ifTrue {
            UserContext.getInstance().setClientId(clientId)
        }
    }

    /**
     * Reached through result code 608. It runs checkSyncAndLogout(true) first, so sync and logout
     * go ahead without confirmation prompts. The dialog then only offers to log in again, and only
     * when the context is an AppCompatActivity.
     */
    private fun showLogoutDialog() {
        checkSyncAndLogout(true)
        ThemeAlertDialogBuild(getContext()!!)
            .title(R.string.ask)
            .content(R.string.confirm_logout_warning)
            .positiveText(R.string.dialog_ok).onPositive { _, _ ->
                if (getContext() is AppCompatActivity) {
                    LoginFragment.newInstance().showDialog((getContext() as AppCompatActivity).supportFragmentManager)
                }
            }
            .negativeText(R.string.dialog_cancel)
            .show()
    }

    /**
     * Prefers the foreground activity so dialogs and lifecycle-bound work attach to it; when there
     * is none, the App instance is returned instead.
     */
    private fun getContext(): Context? {
        val app = App.getInstance()
        return if (app.currentActivity != null) app.currentActivity else app
    }

    private fun getUserContext(): UserContext {
        return UserContext.getInstance()
    }

    /**
     * These four subscriptions are kept in fields so the final report in syncDataAndLogout can
     * dispose all of them; completedCount counts the reports in the current run.
     */
    private var planDisposable: Disposable?=null
    private var noteDisposable: Disposable?=null
    private var collectionDisposable: Disposable?=null
    private var growthDisposable: Disposable?=null
    private var completedCount: Int = 0
    /**
     * hasConfirmed true skips every prompt. In that case, when sync is not allowed or the device
     * is offline, the user is logged out without syncing. For example, offline with hasConfirmed
     * false shows the attention dialog: OK logs out without syncing, and Cancel leaves the user
     * signed in.
     */
    fun checkSyncAndLogout(hasConfirmed: Boolean) {
        val needSync = LifeTree.getInstance().model.needSync
        if (!PlanRepository.getInstance().hasAnyData() &&
            !MyCollectionRepository.getInstance().hasArticles() &&
            !UploadSyncNoteDatasource.getInstance().hasPendingChanges() &&
            needSync != 1) {
            doLogout()
        } else if (isNetworkConnected(App.getInstance())) {
            if (UserRepository.getInstance().isCurrentSyncAllowed()) {
                syncDataAndLogout()
            }else if (!hasConfirmed) {
                PolicyLinkUtil.showInfoDialog(
                    getContext(),
                    { _, _ -> syncDataAndLogout(hasConfirmed = true) },
                    { _, _ -> doLogout() })
            } else {
                doLogout()
            }
        } else if (!hasConfirmed) {
            ThemeAlertDialogBuild(getContext()!!)
                .title(R.string.attention)
                .content(R.string.unable_sync_data)
                .contentColorRes(R.color.colorDismiss)
                .positiveText(R.string.dialog_ok).onPositive { _, _ -> doLogout() }
                .negativeText(R.string.dialog_cancel)
                .show()
        } else {
            doLogout()
        }
    }

    /**
     * Resolves a lifecycle owner from fragment, activity or the current context. If none is a
     * LifecycleOwner, for example when getContext returns the App, it returns without syncing or
     * logging out.
     */
    private fun syncDataAndLogout(fragment: Fragment? = null, activity: FragmentActivity? = null, hasConfirmed: Boolean = false) {
        val lifecycleOwner: LifecycleOwner = when {
            fragment != null -> fragment
            activity != null -> activity
            getContext() is LifecycleOwner -> getContext() as LifecycleOwner
            else -> return
        }
        // Resetting the counter here makes each run count from zero. Logout fires on exactly the
        // fourth emission, and the isSuccess value is ignored.
        completedCount = 0
        // Logs out once all four sync tasks (plan, note, collection, growth) have reported back
        val checkIfAllFinished = { isSuccess: Boolean ->
            completedCount++
            if (completedCount == 4) {
                planDisposable?.takeIf { !it.isDisposed }?.dispose()
                noteDisposable?.takeIf { !it.isDisposed }?.dispose()
                collectionDisposable?.takeIf { !it.isDisposed }?.dispose()
                growthDisposable?.takeIf { !it.isDisposed }?.dispose()
                doLogout()
            }
            Unit
        }
        val publishSubjectPlan = PublishSubject.create<Boolean>()
        val publishSubjectNote = PublishSubject.create<Boolean>()
        val publishSubjectCollection = PublishSubject.create<Boolean>()
        val publishSubjectGrowth = PublishSubject.create<Boolean>()
        // All subjects are subscribed before any task starts. This matters because the else
        // branches below emit synchronously, and a PublishSubject drops items emitted before a
        // subscriber exists.
        planDisposable = publishSubjectPlan.subscribe(checkIfAllFinished)
        noteDisposable = publishSubjectNote.subscribe(checkIfAllFinished)
        collectionDisposable = publishSubjectCollection.subscribe(checkIfAllFinished)
        growthDisposable = publishSubjectGrowth.subscribe(checkIfAllFinished)

        if (PlanRepository.getInstance().hasAnyData()) {
            // On success it clears the cache and plan data and resets the stored plan version. In
            // every case it reports and then unregisters itself, so later uploads do not count
            // toward this run.
            SyncUpLoadUserPlanDataUtil.uploadCallback = { isSuccessful ->
                if (isSuccessful) {
                    CacheRemover.clearCache(null)
                    PlanRepository.getInstance().clearAll()
                    // Assigning this delegated property writes the "user_plan_version" preference;
                    // the local variable itself is not used afterward.
                    var userPlanVersion by preference("user_plan_version", 0)
                    userPlanVersion = 0
                }
                publishSubjectPlan.onNext(isSuccessful)
                SyncUpLoadUserPlanDataUtil.uploadCallback = null
            }
            SyncUpLoadUserPlanDataUtil.startPlanSync(lifecycleOwner, true, hasConfirmed)
        } else {
            // With no plan data the plan task counts as an immediate success, and the pending plan
            // sync state is reset.
            publishSubjectPlan.onNext(true)
            SyncUpLoadUserPlanDataUtil.resetPendingSync()
        }

        // A needSync value of 1 marks growth data that is still pending. The listener reports the
        // result and clears the flag whether or not the update succeeded.
        if (LifeTree.getInstance().model.needSync == 1) {
            LifeTreeDataSource().updateSpiritualGrowth(
                lifecycleOwner,
                listener = { isSuccessful ->
                    publishSubjectGrowth.onNext(isSuccessful)
                    LifeTree.getInstance().updateNeedSync(false)
                },
                force = true,
                isLogout = true,
                needSync = hasConfirmed
            )
        } else {
            LifeTreeDataSource().resetLifeTree()
            publishSubjectGrowth.onNext(true)
        }

        // Unlike the other tasks, collections are uploaded without first checking for pending
        // data. The callback unregisters itself after its single report.
        SyncUpLoadCollectionDataSource.apply {
            setCallback { isSuccessful ->
                publishSubjectCollection.onNext(isSuccessful)
                setCallback(null)
            }
            upload(
                lifecycleOwner,
                true,
                hasConfirmed
            )
        }

        if (UploadSyncNoteDatasource.getInstance().hasPendingChanges()) {
            UploadSyncNoteDatasource.getInstance().apply {
                syncCallback = { isSuccessful ->
                    publishSubjectNote.onNext(isSuccessful)
                    if (!isSuccessful) {
                        // A failed note sync is recorded in the "needSyncNote" preference, so the
                        // pending state outlives this logout.
                        var needSyncNote by preference("needSyncNote", false)
                        needSyncNote = true
                    }
                    syncCallback = null
                }
                syncWhenLoggedIn(
                    lifecycleOwner,
                    true,
                    hasConfirmed
                )
            }
        } else {
            publishSubjectNote.onNext(true)
        }
    }

    /**
     * Does nothing when offline. An account that is neither the default one nor logged in, with
     * plan data present, first gets a background plan sync. That cast throws when the context is
     * the App, and the exception is caught and printed.
     */
    fun checkUserOnPower() {
        if (!isNetworkConnected(App.getInstance())) {
            return
        }
        val userContext = UserContext.getInstance()
        if (!userContext.isDefaultAccount && !userContext.isLoggedIn
            && PlanRepository.getInstance().hasAnyData()
        ) {
            try {
                SyncUpLoadUserPlanDataUtil.startPlanSync(getContext() as LifecycleOwner, false, false, true)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val mUserDataSource = UserDataSource()
        // Maps result codes: 608 starts the logout flow, success calls onSignedIn, and 901 calls
        // onAccountUpdated; any other code is ignored.
        mUserDataSource.resultCallback = { code ->
            when (code) {
                ResultCodes.statusCode608 -> showLogoutDialog()
                ResultCodes.statusSuccess -> listener?.onSignedIn()
                ResultCodes.errorCode901 -> listener?.onAccountUpdated()
            }
        }
        when {
            // Without a user id, anonymous registration runs only when a device id is available.
            // Otherwise nothing is requested.
            TextUtils.isEmpty(getUserContext().userId) -> if (!TextUtils.isEmpty(
                    DeviceIdManager.get().deviceId
                )
            ) {
                mUserDataSource.registerAnonymous()
            }
            getUserContext().isDefaultAccount -> mUserDataSource.registerAnonymous()
            // Any other existing user id that is neither default nor logged in falls through to
            // registerAnonymous(false).
            getUserContext().isLoggedIn -> mUserDataSource.loginWithAccount()
            else -> mUserDataSource.registerAnonymous(false)
        }
    }

    /**
     * Tells the user that data is still uploading. OK re-enters checkSyncAndLogout(false), so the
     * confirmation prompts can appear again, and Cancel does nothing.
     */
    fun showConfirmDialog() {
        ThemeAlertDialogBuild(getContext()!!)
            .title(R.string.data_uploading)
            .content(R.string.can_not_logout_by_data_uploading)
            .titleColorRes(R.color.dark_black)
            .contentColorRes(R.color.dark_black)
            .negativeText(R.string.dialog_cancel)
            .neutralText(R.string.dialog_ok).onNeutral { _, _ ->
                checkSyncAndLogout(false)
            }
            .show()
    }

}
