/*
 * Keeps the current user in memory as a lazily built, process-wide singleton, loaded once from the
 * user table and written back through the user DAO. All flag getters read the in-memory copy. So
 * disableUser, saveUser and setClientId each change both the copy and the table. logout first
 * signs out of the matching provider and then marks the user logged out.
 */
package org.zalrivan.morningdew.user.dataSource

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import app.login.GoogleLogin
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.entity.User

class UserContext private constructor() {

    private var userDao = UserRepository.getInstance().getUserDao()

    /**
     * Read once when the singleton is built, or a default User when the table has no row. Later
     * table writes made outside this class are not seen here.
     */
    var user = userDao.getCurrentUser() ?: User()
        private set

    val clientId: String
        get() = user.clientId

    val userId: String
        get() = user.userId

    val userSignature: String
        get() = user.userSignature

    val isDefaultAccount: Boolean
        get() = user.accountType == 0

    val isDisabled: Boolean
        get() = user.isDisable == 1

    val isFacebookAccount: Boolean
        get() = user.accountType == 1

    val isGoogleAccount: Boolean
        get() = user.accountType == 2

    val isLoggedIn: Boolean
        get() = user.userStatus == 1

    /**
     * Example: userStatus 1 with isDisable 1 is logged in but not valid.
     */
    val isUserValid: Boolean
        get() = user.userStatus == 1 && user.isDisable == 0

    fun disableUser() {
        user.isDisable = 1
        userDao.insertUser(user)
    }

    /**
     * The row is kept, with user_status set to 0, not deleted. The fragment and activity are only
     * used for the Google sign-out.
     */
    fun logout(fragment: Fragment? = null, activity: FragmentActivity? = null) {
        if (isGoogleAccount) {
            signInGoogle(fragment, activity)
        }
        if (isFacebookAccount) {
            signOutFacebook()
        }
        user.userStatus = 0
        userDao.clearUser(user.userId)
    }

    fun signOutFacebook() {
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken != null) {
            LoginManager.getInstance().logOut()
        }
    }

    fun signInGoogle(fragment: Fragment? = null, activity: FragmentActivity? = null) {
        // With neither host given, it falls back to the app's current activity and does nothing if
        // that is not a FragmentActivity. A given fragment wins over a given activity.
        if (fragment == null && activity == null) {
            val context = App.getInstance().currentActivity
            if (context is FragmentActivity) {
                GoogleLogin("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com", context, null).signOut()
            }
        } else if (fragment != null) {
            GoogleLogin("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com", fragment, null).signOut()
        } else if (activity != null) {
            GoogleLogin("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com", activity, null).signOut()
        }
    }

    /**
     * 保存user
     * Return: 是否更新成功
     */
    fun saveUser(user: User): Boolean {
        val status = userDao.insertUser(user)
        // The in-memory user is replaced whatever the insert returns.
        this.user = user
        return status >= 1
    }

    fun setClientId(clientId: String) {
        user.clientId = clientId
        // updateClientId has no WHERE clause, so every row in the user table gets this client id.
        userDao.updateClientId(clientId)
    }

    companion object {
        @get:JvmName("instance") val instance: UserContext by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserContext()
        }

        fun getInstance() = instance
    }
}
