// Stand-in for Facebook Login (com.facebook.android:facebook-login): there is no Facebook app or web
// login here. A login starts the sign-in screen for a result (LoginManager.ACTION_LOGIN); the account
// chosen there comes back in the result (EXTRA_ACCOUNT, a FacebookAccount) and becomes the current
// access token, whose profile the Graph stand-in (GraphRequest) then answers. No account, or a
// cancelled screen, ends in onError / onCancel of the registered callback; logOut clears the token.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest

class LoginManager private constructor() {
    private var behavior: LoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK
    private var requested: Set<String> = emptySet()

    fun getLoginBehavior() = behavior

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        (callbackManager as CallbackManagerImpl).loginCallback = callback
    }

    fun setLoginBehavior(loginBehavior: LoginBehavior): LoginManager {
        this.behavior = loginBehavior
        return this
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        requested = permissions.toSet()
        val intent = Intent(ACTION_LOGIN).setPackage(fragment.requireContext().packageName)
            .putStringArrayListExtra(EXTRA_PERMISSIONS, ArrayList(permissions))
        fragment.startActivityForResult(intent, REQUEST_CODE_LOGIN)
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    private fun onLoginResult(resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>?) {
        val account = data?.getParcelableExtra<FacebookAccount>(EXTRA_ACCOUNT)
        when {
            resultCode == Activity.RESULT_CANCELED -> callback?.onCancel()
            resultCode != Activity.RESULT_OK || account == null ->
                callback?.onError(FacebookException("Facebook login did not complete"))
            else -> {
                val token = AccessToken(account.token, account.id)
                GraphRequest.signedIn(token, account, requested)
                AccessToken.setCurrentAccessToken(token)
                callback?.onSuccess(LoginResult(token, requested))
            }
        }
    }

    /** Hands the result of the sign-in screen to the login callback registered on it. */
    internal class CallbackManagerImpl : CallbackManager {
        var loginCallback: FacebookCallback<LoginResult>? = null

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
            if (requestCode != REQUEST_CODE_LOGIN) return false
            getInstance().onLoginResult(resultCode, data, loginCallback)
            return true
        }
    }

    companion object {
        const val ACTION_LOGIN = "com.facebook.LOGIN"
        const val EXTRA_PERMISSIONS = "permissions"
        const val EXTRA_ACCOUNT = "facebookAccount"
        /** The request code the Facebook SDK uses for its login screen. */
        const val REQUEST_CODE_LOGIN = 64206

        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}

enum class LoginBehavior { NATIVE_WITH_FALLBACK, NATIVE_ONLY, WEB_ONLY }

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>)

/** The Facebook account a user signs in with on the sign-in screen: its id, token and profile fields. */
class FacebookAccount(
    val id: String,
    val token: String,
    val firstName: String?,
    val lastName: String?,
    val email: String?
) : android.os.Parcelable {
    val name: String
        get() = listOfNotNull(firstName, lastName).joinToString(" ")

    override fun describeContents() = 0

    override fun writeToParcel(dest: android.os.Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(token)
        dest.writeString(firstName)
        dest.writeString(lastName)
        dest.writeString(email)
    }

    companion object {
        @JvmField
        val CREATOR = object : android.os.Parcelable.Creator<FacebookAccount> {
            override fun createFromParcel(source: android.os.Parcel) = FacebookAccount(
                source.readString()!!, source.readString()!!, source.readString(), source.readString(), source.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<FacebookAccount>(size)
        }
    }
}
