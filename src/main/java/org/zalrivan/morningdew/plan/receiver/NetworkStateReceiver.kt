package org.zalrivan.morningdew.plan.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import network.NetworkChangeListener

/**
 * Registered at run time for android.net.conn.CONNECTIVITY_CHANGE; hands each change on to the
 * listener with whether a network is connected now.
 */
class NetworkStateReceiver(private val listener: NetworkChangeListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != ConnectivityManager.CONNECTIVITY_ACTION) return
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        val isConnected = connectivityManager.activeNetworkInfo?.isConnected == true
        listener.onNetworkChanged(isConnected)
    }
}
