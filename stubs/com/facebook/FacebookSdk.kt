// Stand-in for the Facebook SDK core (com.facebook.android:facebook-core): no Facebook app here; the
// SDK flags are only kept.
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

/** A Graph API request; there is no Graph API here, so it answers with no data and an error. */
class GraphRequest private constructor(val accessToken: AccessToken?, private val callback: GraphJSONObjectCallback?) {
    var parameters: android.os.Bundle = android.os.Bundle()

    fun executeAsync() {
        callback?.onCompleted(null, GraphResponse(null, FacebookException("Graph API is not available")))
    }

    fun interface GraphJSONObjectCallback {
        fun onCompleted(obj: org.json.JSONObject?, response: GraphResponse?)
    }

    companion object {
        @JvmStatic
        fun newMeRequest(accessToken: AccessToken?, callback: GraphJSONObjectCallback?) = GraphRequest(accessToken, callback)
    }
}
