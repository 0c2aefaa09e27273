/*
 * Two helpers. evaluateJs runs a script through evaluateJavascript from API 19 and as a
 * javascript: URL before that, dropping any result. isNetworkConnected is false without a
 * ConnectivityManager or an active network.
 */
package org.lorsavan.livechat

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.webkit.WebView

fun WebView.evaluateJs(js: String) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        this.evaluateJavascript(js, null)
    } else {
        loadUrl("javascript:$js")
    }
}

fun Context.isNetworkConnected(): Boolean {
    val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?:
    return false
    val networkInfo = cm.activeNetworkInfo
    return networkInfo?.isConnected ?: false
}
