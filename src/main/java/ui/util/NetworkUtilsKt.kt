package ui.util

import android.content.Context

/**
 * @return true if this [Context] has an active network connection, otherwise false
 */
fun Context.isNetworkConnected(): Boolean = getConnectivityManager().activeNetworkInfo?.isConnectedOrConnecting ?: false
