/*
 * Shows a full-screen login page with Facebook and Google sign-in, and after a successful login it
 * starts syncing the user's data. A button tap checks the network, shows the terms dialog, and
 * only then starts the provider login. The provider callbacks pass the account to mUserDataSource,
 * which reports a status code through handleResponseCode. On success the code tells the main
 * screen the user is logged in and registers the FCM token. It then either syncs at once or asks
 * whether sync is allowed, and both paths close the page, invoke loginCallback and refresh the
 * tablet selection. setupDialog must run before any tap or callback, because it initializes the
 * lateinit spinner, data source and providers.
 */
package org.zalrivan.morningdew.user

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProviders
import app.login.FacebookLogin
import app.login.FacebookLoginCallback
import app.login.GoogleLogin
import app.login.GoogleLoginCallback
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.zalrivan.morningdew.util.StatusBarUtil
import kotlinx.android.synthetic.main.user_layout_loginfragment.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.app.MainActivityViewModel
import org.zalrivan.morningdew.base.UserFullScreenFragment
import org.zalrivan.morningdew.config.ResultCodes
import org.zalrivan.morningdew.delegate.create as createPreferencesDelegate
import org.zalrivan.morningdew.dialog.ThemeAlertDialogBuild
import org.zalrivan.morningdew.ext.getStatusBarHeightFromContext
import org.zalrivan.morningdew.ext.hasDisplayCutout
import org.zalrivan.morningdew.ext.invokeIfTrue
import org.zalrivan.morningdew.ext.setMargins
import org.zalrivan.morningdew.ext.showFragmentToast
import org.zalrivan.morningdew.ext.showFragmentToastText
import org.zalrivan.morningdew.fcm.FcmUtil
import org.zalrivan.morningdew.more.datasource.SyncUpLoadCollectionDataSource
import org.zalrivan.morningdew.note.datasource.UploadSyncNoteDatasource
import org.zalrivan.morningdew.plan.sync.SyncUpLoadUserPlanDataUtil
import org.zalrivan.morningdew.user.dataSource.UserDataSource
import org.zalrivan.morningdew.user.dataSource.UserMessageDataSource
import org.zalrivan.morningdew.user.dataSource.UserRepository
import org.zalrivan.morningdew.user.lifeTree.LifeTreeDataSource
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.PolicyLinkUtil
import org.json.JSONObject
import ui.util.isNetworkConnected
import ui.util.setOnClick

class LoginFragment : UserFullScreenFragment(){

    /**
     * Invoked once login has finished and the page is closing, on both the sync-now and the
     * ask-first paths. onDestroy clears it so a dead fragment never reaches the caller.
     */
    var loginCallback: (() -> Unit)? = null
    /**
     * Spinner for a login or registration in progress. It is built in setupDialog, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var mProgressDialog: MaterialDialog

    private var dialog: Dialog? = null
    var loginInProgress: Boolean = false
    /**
     * Defaults to true. setupDialog uses it to choose the close icon's margin rules, and
     * syncAfterLoginSuccessful uses it to decide whether plan data is synced.
     */
    var syncAfterLogin = true

    lateinit var mFacebookLogin: FacebookLogin

    lateinit var mGoogleLogin: GoogleLogin
    private val layoutResId = R.layout.user_layout_loginfragment

    /**
     * Receives the registerFacebook and registerGoogle calls, and returns the server status
     * through resultCallback, which setupDialog sets to handleResponseCode.
     */
    lateinit var mUserDataSource: UserDataSource


    companion object {
        /**
         * The bundle is empty, so needOpenAllowSyncUserDataSwitch reads as false and a successful
         * login falls through to the sync-allowed check.
         */
        fun newInstance(): LoginFragment {
            val args = Bundle()
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Passing true makes a successful login enable sync before the sync-allowed check, so the
         * confirm dialog is skipped and syncing starts at once.
         */
        fun newInstanceAllowSync(needOpenAllowSync: Boolean): LoginFragment {
            val args = Bundle()
            args.putBoolean("needOpenAllowSyncUserDataSwitch", needOpenAllowSync)
            val fragment = LoginFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Positive action of the sync question. It enables sync, but starts syncing only if the
         * current activity is a LifecycleOwner. The page closes and the callback fires either way.
         */
        private fun onLoginSyncConfirmed(
            thiz: LoginFragment,
            materialDialog: MaterialDialog,
            dialogAction: DialogAction
        ) {
            UserRepository.getInstance().setSyncAllowed(true)
            val lifecycleOwner = App.getInstance().currentActivity as? LifecycleOwner
            if (lifecycleOwner != null) {
                thiz.syncAfterLoginSuccessful(lifecycleOwner)
            }
            thiz.dismiss()
            thiz.loginCallback?.invoke()
            thiz.updateMainViewModel()
        }

        /**
         * Negative action. It leaves the sync setting unchanged but still closes the page,
         * notifies the caller and refreshes the tablet selection.
         */
        private fun onLoginSyncDeclined(
            thiz: LoginFragment,
            materialDialog: MaterialDialog,
            dialogAction: DialogAction
        ) {
            thiz.dismiss()
            thiz.loginCallback?.invoke()
            thiz.updateMainViewModel()
        }

        private fun showFacebookLoginConfirm(thiz: LoginFragment){
            // Only the first lambda starts the Facebook login. The spinner is not shown here; the
            // provider's onSuccess shows it once the profile arrives.
            PolicyLinkUtil.showTermsDialog(
                thiz.activity!!,
                { o: DialogInterface, _: Int ->
                    onFacebookLoginConfirmed(thiz, o)
                },
                null
            )
        }

        private fun onFacebookLoginConfirmed(thiz: LoginFragment, dialog: DialogInterface){
            thiz.mFacebookLogin.logIn()
        }

        private fun showGoogleLoginConfirm(thiz: LoginFragment){
            // Unlike the Facebook path, the spinner is shown before sign-in starts. It is then
            // dismissed by the Google callbacks or by handleResponseCode.
            PolicyLinkUtil.showTermsDialog(
                thiz.activity!!,
                { o: DialogInterface, _: Int ->
                    onGoogleLoginConfirmed(thiz, o)
                },
                null
            )
        }

        private fun onGoogleLoginConfirmed(thiz: LoginFragment, dialog: DialogInterface){
            thiz.mProgressDialog.show()
            thiz.mGoogleLogin.startSignIn()
        }

        /**
         * Sets the close icon's margins. The left margin is always the page margin. For the top
         * margin, tablets use the pad margin. On phones before Android 15 it is the status bar
         * height when the display has a cutout, and one divider-line height otherwise. From
         * Android 15 on it is 0. Nothing happens while the fragment is detached.
         */
        private fun updateClearIconMargin(thiz: LoginFragment) {
            if (thiz.activity != null && thiz.context != null) {
                if (thiz.activity!!.hasDisplayCutout()) {
                    thiz.iv_clear.setMargins(
                        thiz.context!!.resources.getDimensionPixelSize(R.dimen.common_page_margin_page),
                        if (thiz.isPad) thiz.context!!.resources.getDimensionPixelSize(R.dimen.common_page_margin_page_pad)
                        else if (!AppSettings.isAndroid15OrNewer()) thiz.context!!.getStatusBarHeightFromContext() else 0,
                        0,
                        0
                    )
                } else {
                    thiz.iv_clear.setMargins(
                        thiz.context!!.resources.getDimensionPixelSize(R.dimen.common_page_margin_page),
                        if (thiz.isPad) thiz.context!!.resources.getDimensionPixelSize(R.dimen.common_page_margin_page_pad)
                        else if (!AppSettings.isAndroid15OrNewer()) thiz.context!!.resources.getDimensionPixelSize(R.dimen.single_divide_line) else 0,
                        0,
                        0
                    )
                }
            }
        }

    }

    /**
     * Result handler for mUserDataSource. It always dismisses the spinner first. Any status other
     * than statusSuccess only shows an error toast and leaves the page open for another try.
     */
    private var handleResponseCode: (Int) -> Unit = { statusCode: Int ->
        if (mProgressDialog.isShowing) {
            mProgressDialog.dismiss()
        }
        if (statusCode == ResultCodes.statusSuccess) {
            showFragmentToastText(getString(R.string.user_login_successful))
            try {
                val mainActivity = activity
                if (mainActivity != null && mainActivity is MainActivity) {
                    // postValue lets this run off the main thread. When the host is not
                    // MainActivity, the login flag goes to App's main activity, if there is one.
                    ViewModelProviders.of(mainActivity).get(MainActivityViewModel::class.java).isLineLD.postValue(
                        true
                    )
                } else {
                    App.getInstance().mainActivity?.let {
                        ViewModelProviders.of(
                            it
                        ).get(MainActivityViewModel::class.java).isLineLD.postValue(true)
                    }
                }

                // A delegated local created under the key needSyncNote, so the assignment below
                // goes through the delegate rather than only setting a plain variable.
                var needSyncNote by createPreferencesDelegate(
                    "needSyncNote",
                    false
                )
                needSyncNote = false

                val arg = arguments
                if (arg != null) {
                    // The flag is set only by newInstanceAllowSync(true). The default is false,
                    // which covers both a missing key and newInstance.
                    if (arg.getBoolean("needOpenAllowSyncUserDataSwitch")) {
                        UserRepository.getInstance().setSyncAllowed(true)
                    }
                }

                FcmUtil.getInstance().syncFcmToken(null)

                //check if sync allowed
                if (UserRepository.getInstance().isCurrentSyncAllowed()) {
                    // activity!! throws while detached. The catch below prints the stack trace,
                    // and the page then stays open with the spinner already dismissed.
                    syncAfterLoginSuccessful(activity!!)
                    dismiss()
                    loginCallback?.invoke()
                    updateMainViewModel()
                } else {
                    PolicyLinkUtil.showConfirmDialog(
                        activity!!,
                        MaterialDialog.SingleButtonCallback { materialDialog: MaterialDialog, dialogAction: DialogAction ->
                            onLoginSyncConfirmed(
                                this,
                                materialDialog,
                                dialogAction
                            )
                        },
                        MaterialDialog.SingleButtonCallback { materialDialog: MaterialDialog, dialogAction: DialogAction ->
                            onLoginSyncDeclined(
                                this,
                                materialDialog, dialogAction
                            )
                        }
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            showFragmentToast(R.string.common_toast_error)
        }
    }

    /**
     * Clears the local plan data first. Plan data is synced only while syncAfterLogin is true.
     * Messages, collections, notes and spiritual growth are then started for lifecycleOwner in
     * this order.
     */
    private fun syncAfterLoginSuccessful(lifecycleOwner: LifecycleOwner) {
        SyncUpLoadUserPlanDataUtil.clearLocalPlanData()
        invokeIfTrue(syncAfterLogin) {
            SyncUpLoadUserPlanDataUtil.syncPlanDataNow(
                lifecycleOwner,
                true
            )
            syncAfterLogin = true
        }
        UserMessageDataSource().getMessageFromServer(lifecycleOwner)
        SyncUpLoadCollectionDataSource.sync(lifecycleOwner)
        UploadSyncNoteDatasource.getInstance().forceSync(lifecycleOwner, false)
        LifeTreeDataSource().updateSpiritualGrowth(lifecycleOwner, null, force = true)
    }

    /**
     * On tablets this flag asks the more screen to refresh its selected state. If mainViewModel is
     * null, the safe calls make it a no-op.
     */
    private fun updateMainViewModel() {
        if (isPad) {
            mainViewModel?.refreshMoreFragmentSelectedStatus?.value = true
        }
    }

    private fun checkAndStartFacebookLogin(){
        // The network check uses App's current activity and throws if there is none. Posting to
        // the view runs the terms dialog after the click finishes. When there is no view, no
        // dialog appears, but the login event is still logged with code 0.
        if (!App.getInstance().currentActivity!!.isNetworkConnected()) {
            showFragmentToast(R.string.common_no_internet)
        } else {
            this.view?.post { showFacebookLoginConfirm(this) }
            GAEventSendUtil.logLogin(0)
        }
    }

    private fun checkAndStartGoogleLogin() {
        // Same flow as the Facebook check, but it logs the login event with code 1.
        if (!App.getInstance().currentActivity!!.isNetworkConnected()) {
            showFragmentToast(R.string.common_no_internet)
        } else {
            this.view?.post { showGoogleLoginConfirm(this) }
            GAEventSendUtil.logLogin(1)
        }
    }

    /**
     * Builds both providers. Every callback catches and ignores its exceptions, so a failure
     * inside one leaves the UI as it was at that point.
     */
    private fun setupLoginProviders() {
        mFacebookLogin = FacebookLogin(
            this,
            object : FacebookLoginCallback {
                override fun onError(error: FacebookException) {
                    try {
                        if (activity != null) {
                            StatusBarUtil.restoreStatusBar(activity!!)
                        }
                        if (mProgressDialog.isShowing) {
                            mProgressDialog.dismiss()
                        }
                        this@LoginFragment.showFragmentToast(R.string.common_toast_error)
                    } catch (ignored: Exception) {
                    }

                }

                override fun onSuccess(jsonObject: JSONObject?, token: AccessToken) {
                    try {
                        if (activity != null) {
                            StatusBarUtil.restoreStatusBar(activity!!)
                        }
                        // The network is checked again after the provider returns. Registration
                        // starts only with a non-null profile, and its result arrives in
                        // handleResponseCode, which dismisses the spinner.
                        if (!App.getInstance().isNetworkConnected()) {
                            this@LoginFragment.showFragmentToast(R.string.common_no_internet)
                        } else {
                            mProgressDialog.show()

                            // context!! throws while detached, and the enclosing catch swallows it
                            // after the spinner is already shown.
                            LanguageUtil.applyLanguage(context!!)
                            if (jsonObject == null) {
                                mProgressDialog.dismiss()
                                this@LoginFragment.showFragmentToast(R.string.common_toast_error)
                                return
                            }
                            mUserDataSource.registerFacebook(jsonObject, this@LoginFragment)
                        }
                    } catch (ignored: Exception) {
                    }

                }

                override fun onCancel() {
                    try {
                        if (activity != null) {
                            StatusBarUtil.restoreStatusBar(activity!!)
                        }
                        this@LoginFragment.showFragmentToast(R.string.user_cancel_login)
                    } catch (ignored: Exception) {
                    }

                }
            })

        mGoogleLogin = GoogleLogin(
            "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com",
            this,
            object : GoogleLoginCallback {
                override fun onSuccess(googleSignInAccount: GoogleSignInAccount) {
                    try {
                        if (activity != null) {
                            StatusBarUtil.restoreStatusBar(activity!!)
                        }
                        // With the network gone, the spinner from onGoogleLoginConfirmed is
                        // dismissed here. Otherwise it stays up until handleResponseCode runs.
                        if (!App.getInstance().isNetworkConnected()) {
                            if (mProgressDialog.isShowing) {
                                mProgressDialog.dismiss()
                            }
                            this@LoginFragment.showFragmentToast(R.string.common_no_internet)
                        } else {
                            this@LoginFragment.showFragmentToastText("google登录")

                            mUserDataSource.registerGoogle(googleSignInAccount, this@LoginFragment)
                        }
                    } catch (ignored: Exception) {
                    }

                }

                override fun onError() {
                    try {
                        if (activity != null) {
                            StatusBarUtil.restoreStatusBar(activity!!)
                        }
                        if (mProgressDialog.isShowing) {
                            mProgressDialog.dismiss()
                        }
                        this@LoginFragment.showFragmentToastText("google失败")
                    } catch (ignored: Exception) {
                    }

                }

                override fun onCancel() {
                    this@LoginFragment.showFragmentToastText("google取消")

                    try {
                        if (activity != null) {
                            StatusBarUtil.restoreStatusBar(activity!!)
                        }
                        if (mProgressDialog.isShowing) {
                            mProgressDialog.dismiss()
                        }
                    } catch (ignored: Exception) {
                    }

                }
            })
    }

    override fun getLayoutResId(): Int {
        return layoutResId
    }

    /**
     * dialog is private and never assigned in this class, so this returns null.
     */
    override fun createDialog(): Dialog? {
        return dialog
    }

    /**
     * Phones use the back stack, which is why dismiss pops with onBackPressed there.
     */
    override fun useBackStack(): Boolean {
        return !App.getInstance().isTablet()
    }

    override fun setupDialog() {

        // The spinner and the data source are created before setupLoginProviders, because the
        // provider callbacks use both. resultCallback is set before any register call can happen.
        mProgressDialog = ThemeAlertDialogBuild(context!!)
            .setCustomWidth(96)
            .setCustomHeight(96)
            .progress(true, 0)
            .build()
        mUserDataSource = UserDataSource()
        mUserDataSource.resultCallback = handleResponseCode

        setupLoginProviders()

        v_fb_login.setOnClick {
            checkAndStartFacebookLogin()
        }

        v_google_login.setOnClick {
            checkAndStartGoogleLogin()
        }

        iv_clear.setOnClick {
            // The same tablet refresh as updateMainViewModel, done before closing without logging
            // in. No loginCallback is invoked on this path.
            if (isPad) {
                mainViewModel?.refreshMoreFragmentSelectedStatus?.value = true
            }
            dismiss()
        }
        // When syncAfterLogin is false, the margin rule that accounts for the cutout runs after
        // layout through post. Otherwise the top margin is the pad margin on tablets and 0 on
        // phones.
        if (!syncAfterLogin) {
            iv_clear.post {
                updateClearIconMargin(this)
            }
        } else {
            iv_clear.setMargins(
                context!!.resources.getDimensionPixelSize(R.dimen.common_page_margin_page),
                if (isPad) context!!.resources.getDimensionPixelSize(R.dimen.common_page_margin_page_pad) else 0,
                0,
                0
            )
        }
    }

    override fun dismiss() {
        // On phones the page lives on the back stack, so it closes through the activity's back
        // press and never reaches super.dismiss.
        if (App.getInstance().isTablet()) {
            super.dismiss()
        } else {
            activity?.onBackPressed()
            return
        }
    }

    override fun onDestroy() {
        // Dropped here so the caller's lambda is not kept alive after the fragment is destroyed.
        loginCallback = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
