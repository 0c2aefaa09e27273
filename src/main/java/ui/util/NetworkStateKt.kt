package ui.util

import android.content.Context

/**
 * @return true if [context] has an active network connection, otherwise false
 */
fun isNetworkConnected(context: Context): Boolean = context.isNetworkConnected()

/**
 * True if this [Context] has an active network connection.
 */
val Context.isNetworkConnected: Boolean
    @JvmName("getIsNetworkConnected")
    get() = isNetworkConnected()
