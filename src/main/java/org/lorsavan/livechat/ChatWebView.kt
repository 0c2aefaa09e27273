package org.lorsavan.livechat

import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout

/**
 * Holds the WebView that keeps the chat page loaded in the background; ChatService puts it behind
 * every other view of the main window.
 */
class ChatWebView(context: Context) : FrameLayout(context) {
    val webView: WebView = WebView(context)

    init {
        addView(webView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
