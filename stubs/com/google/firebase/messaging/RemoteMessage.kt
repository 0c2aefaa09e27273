// Stand-in for RemoteMessage (com.google.firebase:firebase-messaging): a push message's data payload
// and its optional notification payload.
package com.google.firebase.messaging

class RemoteMessage(val data: Map<String, String>, val notification: Notification? = null) {
    class Notification(val title: String?, val body: String?, val sound: String? = null)
}
