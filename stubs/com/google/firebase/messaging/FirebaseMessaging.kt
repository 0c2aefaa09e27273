// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): no push server is
// reached; topic subscriptions are kept in memory.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task

class FirebaseMessaging private constructor() {
    private var autoInitEnabled = false
    val topics = linkedSetOf<String>()

    fun isAutoInitEnabled() = autoInitEnabled

    fun setAutoInitEnabled(enable: Boolean) {
        autoInitEnabled = enable
    }

    fun subscribeToTopic(topic: String): Task<Void?> {
        topics.add(topic)
        return Task.forResult(null)
    }

    fun unsubscribeFromTopic(topic: String): Task<Void?> {
        topics.remove(topic)
        return Task.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
