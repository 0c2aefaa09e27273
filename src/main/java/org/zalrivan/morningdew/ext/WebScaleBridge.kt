package org.zalrivan.morningdew.ext

import android.webkit.JavascriptInterface
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory

/**
 * Page scripts reach this as androidToJs: scale(factor) stores the font scale measured on the
 * first page, so later pages are laid out with it.
 */
class WebScaleBridge {

    private var webScaleFactor by PreferencesDelegateFactory.create("webScaleFactor", 0f)

    @JavascriptInterface
    fun scale(factor: Float) {
        webScaleFactor = factor
    }
}
