// Stand-in for the Facebook SDK core (com.facebook.android:facebook-core): no Facebook app here; the
// SDK flags are only kept, and the Graph API answers /me for accounts signed in through LoginManager.
package com.facebook

object FacebookSdk {
    @JvmStatic
    var isFullyInitialized = false
        private set
    @JvmStatic
    var autoLogAppEvents = false
        private set

    @JvmStatic
    fun fullyInitialize() {
        isFullyInitialized = true
    }

    @JvmStatic
    fun setAutoLogAppEventsEnabled(flag: Boolean) {
        autoLogAppEvents = flag
    }
}

open class FacebookException(message: String?) : RuntimeException(message)

class AccessToken(val token: String, val userId: String) {
    companion object {
        private var current: AccessToken? = null

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? = current

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            current = accessToken
        }
    }
}

interface FacebookCallback<RESULT> {
    fun onSuccess(result: RESULT)
    fun onCancel()
    fun onError(error: FacebookException)
}

/** Hands activity results to the callback registered for them. */
interface CallbackManager {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = com.facebook.login.LoginManager.CallbackManagerImpl()
    }
}

class GraphResponse(val jsonObject: org.json.JSONObject?, val error: FacebookException?)

/**
 * A Graph API request for the signed-in user (/me): answered from the profile of the account the token
 * was signed in with (LoginManager), with the requested fields it has; email only when the login was
 * granted that permission. An unknown token gets no data and an error. The answer comes back on the
 * main thread after the call, as the SDK's asynchronous request does.
 */
class GraphRequest private constructor(val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback?) {
    var parameters: android.os.Bundle = android.os.Bundle()

    fun executeAsync() {
        val profile = accessToken?.let { profiles[it.token] }
        val response = if (profile == null) {
            GraphResponse(null, FacebookException("An active access token must be used to query the current user."))
        } else {
            val fields = (parameters.getString("fields") ?: "id,name").split(",").map { it.trim() }
            val me = org.json.JSONObject()
            for (field in fields) {
                profile[field]?.let { me.put(field, it) }
            }
            GraphResponse(me, null)
        }
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            callback?.onCompleted(response.jsonObject, response)
        }
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: org.json.JSONObject?, response: GraphResponse?)
    }

    companion object {
        /** token -> the Graph fields of the user it belongs to */
        private val profiles = java.util.concurrent.ConcurrentHashMap<String, Map<String, String>>()

        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) = GraphRequest(accessToken, callback)

        internal fun signedIn(token: AccessToken, account: com.facebook.login.FacebookAccount, permissions: Set<String>) {
            val fields = linkedMapOf("id" to account.id, "name" to account.name)
            account.firstName?.let { fields["first_name"] = it }
            account.lastName?.let { fields["last_name"] = it }
            if ("email" in permissions) account.email?.let { fields["email"] = it }
            profiles[token.token] = fields
        }
    }
}
