// Stand-in for Facebook Login (com.facebook.android:facebook-login): there is no Facebook app or web
// login here, so a login attempt ends in onError of the registered callback; logOut clears the token.
package com.facebook.login

import android.content.Intent
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginManager private constructor() {
    private var callback: FacebookCallback<LoginResult>? = null
    private var behavior: LoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK

    fun getLoginBehavior() = behavior

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        this.callback = callback
    }

    fun setLoginBehavior(loginBehavior: LoginBehavior): LoginManager {
        this.behavior = loginBehavior
        return this
    }

    fun logInWithReadPermissions(fragment: Fragment, permissions: Collection<String>) {
        callback?.onError(FacebookException("Facebook login is not available"))
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    internal class CallbackManagerImpl : CallbackManager {
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}

enum class LoginBehavior { NATIVE_WITH_FALLBACK, NATIVE_ONLY, WEB_ONLY }

class LoginResult(val accessToken: AccessToken, val recentlyGrantedPermissions: Set<String>)
