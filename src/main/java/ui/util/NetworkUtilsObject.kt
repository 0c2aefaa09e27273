package ui.util

import android.content.Context

/**
 * The network check of NetworkUtilsKt.kt under the class-style names callers use.
 */
object NetworkUtils {
    fun isNetworkConnected(context: Context): Boolean = context.isNetworkConnected()

    fun isNetworkAvailable(context: Context): Boolean = context.isNetworkConnected()

    fun isConnected(context: Context): Boolean = context.isNetworkConnected()
}
