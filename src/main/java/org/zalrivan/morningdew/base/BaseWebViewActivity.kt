/*
 * Configures the activity's WebView, found as R.id.wv_content, with fixed settings for encoding,
 * cache, layout, scroll bars and long presses. onCreate calls the subclass's initLayout after the
 * base activity's creation, and initViews then finds and configures the WebView. Back presses step
 * through the WebView's history first, pause and resume are forwarded to it, and onDestroy empties
 * it, detaches it from its parent and destroys it.
 */
package org.zalrivan.morningdew.base

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.util.LanguageUtil
import org.zalrivan.morningdew.util.StatusBarUtil
import ui.util.isNetworkConnected

abstract class BaseWebViewActivity : BaseActivity() {

    protected lateinit var wvContent: WebView
    protected lateinit var mWebSettings: WebSettings
    protected val webView: WebView @JvmName("webViewValue") get() = wvContent
    protected fun getWebView(): WebView = wvContent
    protected fun getWebSettings(): WebSettings = mWebSettings

    protected abstract fun initLayout()

    override fun initViews() {
        LanguageUtil.applyLanguage(this)
        StatusBarUtil.setupStatusBar(this)
        wvContent = findViewById(R.id.wv_content)

        // WebView settings
        mWebSettings = wvContent.settings
        mWebSettings.defaultTextEncodingName = "utf-8"
        mWebSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK

        // Connected devices load normally, while offline ones are shown only cached pages. This
        // value replaces the cache mode set just above.
        val mode = if (isNetworkConnected(this))
            WebSettings.LOAD_DEFAULT
        else
            WebSettings.LOAD_CACHE_ONLY
        mWebSettings.cacheMode = mode

        mWebSettings.pluginState = WebSettings.PluginState.ON
        mWebSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        wvContent.isHorizontalScrollBarEnabled = false
        wvContent.isVerticalScrollBarEnabled = false
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        wvContent.setOnLongClickListener {
            true //consume the event
        }
        wvContent.isLongClickable = false
        wvContent.setBackgroundColor(0) // Make white background transparent

        val background = wvContent.background
        background?.alpha = 0 // Make webview background transparent
    }

    /**
     * Example: after following two links, the first two presses go back through the page history
     * and the third closes the activity.
     */
    override fun onBackPressed() {
        if (wvContent.canGoBack()) {
            wvContent.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()
    }


    override fun onDestroy() {
        try {
            // Skipped when the WebView was never assigned. Any exception during cleanup is
            // swallowed so that super.onDestroy still runs.
            if (this::wvContent.isInitialized) {
                // note that I am passing "" as the url
                wvContent.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                wvContent.clearHistory()
                // The WebView is detached from its parent before destroy() is called.
                val parent = wvContent.parent
                (parent as? ViewGroup)?.removeView(wvContent)
                wvContent.destroy()
            }
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // wvContent must be assigned by now, or the lateinit read throws.
        wvContent.onPause()
    }

    override fun onResume() {
        super.onResume()
        wvContent.onResume()
    }
}
