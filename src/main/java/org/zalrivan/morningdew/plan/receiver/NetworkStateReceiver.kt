package org.zalrivan.morningdew.plan.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import network.NetworkChangeListener
import ui.util.isNetworkConnected

/**
 * Registered in code for connectivity changes; tells the listener whether a network is up now.
 */
class NetworkStateReceiver(private val listener: NetworkChangeListener) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) {
            return
        }
        listener.onNetworkChanged(isNetworkConnected(context))
    }
}
