/*
 * Updates ChatConfig when a broadcast arrives: it drops the intent's "id" extra from the stored
 * notification ids and lowers the stored message count.
 */
package org.lorsavan.livechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ChatBroadcast : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null || context == null) return
        // -1 is the default when the extra is absent, so no id is removed.
        var id = intent.getIntExtra("id", -1)
        if (id != -1) {
            ChatConfig.removeNotifyId("$id")
        }
        // The guard keeps the count from going below zero.
        if (ChatConfig.number > 0) {
            ChatConfig.number -= 1
        }
    }

    companion object {}
}
