package ui.util

import android.content.Context
import android.net.ConnectivityManager
import android.view.inputmethod.InputMethodManager

/**
 * @return helper instance of [ConnectivityManager]
 */
fun Context.getConnectivityManager(): ConnectivityManager = getSystemService<ConnectivityManager>(Context.CONNECTIVITY_SERVICE)

/**
 * @return helper instance of [InputMethodManager]
 */
fun Context.getInputMethodManager(): InputMethodManager = getSystemService<InputMethodManager>(Context.INPUT_METHOD_SERVICE)

/**
 * Returns the system-level service registered under [serviceName], cast to [T].
 */
fun <T> Context.getSystemService(serviceName: String): T = getSystemService(serviceName) as T
