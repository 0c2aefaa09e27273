/*
 * Fetches the about-us HTML from the API and shows it in a MyWebView inside a LoadingLayout, which
 * moves from its loading state to the content or to an error state. initView configures the
 * WebView, and the success callback in initData then loads the formatted page. The raw HTML is
 * kept in content so the night-mode observer can render it again without a new request. When no
 * web scale factor is stored, a script run after each page load sets the font sizes.
 */
package org.zalrivan.morningdew.more

import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import cn.callarel.nightmodel.NightModelManager
import org.zalrivan.morningdew.util.StatusBarUtil
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.delegate.create as preferencesDelegate
import org.zalrivan.morningdew.ext.autoDispose
import org.zalrivan.morningdew.ext.formatHtmlContent
import org.zalrivan.morningdew.ext.WebScaleBridge
import org.zalrivan.morningdew.ext.showMessage
import org.zalrivan.morningdew.view.LoadingLayout
import org.zalrivan.morningdew.view.MyWebView
import network.subscribeResult
import ui.util.isNetworkConnected

open class AboutUsFragment : BaseFragment() {

    /**
     * Set by initView from the stored factor and read in onPageFinished.
     */
    private var defaultScale = false

    /**
     * Last HTML received from getAboutUs; null until the first success.
     */
    var content: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Each callback reloads the cached HTML through formatHtmlContent and does nothing before
        // the first successful fetch. context!! throws if the fragment is detached at that moment.
        NightModelManager.observe(this) {
            val html = content
            if (!html.isNullOrEmpty()) {
                val wvContent = view?.findViewById<MyWebView?>(R.id.wv_content)
                wvContent?.loadDataWithBaseURL(
                    null, context!!.formatHtmlContent(
                        html,
                        isSetPadding = true,
                        isAboutUs = true
                    ), "text/html", "UTF-8", null
                )
            }
        }
    }

    override val layoutId get() = R.layout.fragment_about_us

    override fun initData() {
        AppClient.apiService.getAboutUs().autoDispose(this).subscribeResult({
            content = it.content
            val wvContent = view?.findViewById<MyWebView?>(R.id.wv_content)
            wvContent?.loadDataWithBaseURL(
                null,
                context!!.formatHtmlContent(
                    it.content,
                    isSetPadding = true,
                    isAboutUs = true
                ),
                "text/html",
                "UTF-8",
                null
            )
        }, {
            // On failure the layout switches to its error state, and content keeps any earlier
            // HTML.
            val lytContent = view?.findViewById<LoadingLayout?>(R.id.load_layout)
            lytContent?.showErrorState()
        })
    }

    override fun initView() {
        activity?.let { StatusBarUtil.setup(it) }
        val webScaleFactor: Float by preferencesDelegate("webScaleFactor", 0.0f)
        defaultScale = webScaleFactor == 0.0f
        onFragmentReady()
        view?.findViewById<LoadingLayout?>(R.id.load_layout)?.showLoadingState()
        val wvContent = view?.findViewById<MyWebView?>(R.id.wv_content)?.apply {
            // Both this callback and onPageFinished call showContent, so the content appears on
            // whichever fires first.
            setPlayFinish {
                val lytContent = this@AboutUsFragment.view?.findViewById<LoadingLayout?>(R.id.load_layout)
                lytContent?.showContent()
            }
        }

        val wSet = wvContent?.settings

        wSet?.defaultFontSize = if (App.instance.isTablet()) 17 else 15
        wSet?.defaultTextEncodingName = "utf-8"
        wSet?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // Online loads use normal caching; offline, only cached resources are used.
        wSet?.cacheMode = if (context?.isNetworkConnected() == true) {
            WebSettings.LOAD_DEFAULT
        } else {
            WebSettings.LOAD_CACHE_ONLY
        }

        wSet?.pluginState = WebSettings.PluginState.ON
        wSet?.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        wvContent?.isHorizontalScrollBarEnabled = false
        wvContent?.isVerticalScrollBarEnabled = false
        // Returning true consumes long presses, so the WebView's own long-press handling does not
        // run.
        wvContent?.setOnLongClickListener {
            true
        }
        wvContent?.isLongClickable = false

        wSet?.javaScriptEnabled = true

        // Page scripts can reach WebScaleBridge under the name androidToJs, which relies on
        // JavaScript being enabled above.
        wvContent?.addJavascriptInterface(WebScaleBridge(), "androidToJs")
        wvContent?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val lytContent = this@AboutUsFragment.view?.findViewById<LoadingLayout?>(R.id.load_layout)
                lytContent?.showContent()
                // Font sizes are injected only while the stored web scale factor is 0
                if (defaultScale) {
                    // With the factor at 0, takeIf yields null and the multiplier is 1.0. Size is
                    // then 16.0 on phones and 18.0 on pads, and the licences-h3 heading gets 20.8
                    // or 27 px. The factor is read from the delegate again here.
                    val size = (if (isPad) 18 else 16) * (webScaleFactor.takeIf { it != 0.0f } ?: 1.0f)
                    this@AboutUsFragment.run(
                        "javascript:(function()" +
                                "{" +
                                "var size = $size;" +
                                "document.body.style.fontSize = size + 'px';" +
                                "var tags = new Array(\"p\",\"h1\",\"h2\",\"h3\",\"h4\",\"h5\",\"h6\");" +
                                "for(var i=0;i<tags.length;i++){var objs = document.getElementsByTagName(tags[i]);" +
                                "for(var j=0;j<objs.length;j++){objs[j].style.fontSize = size + 'px';}}" +
                                "var lh3 = document.getElementsByClassName(\"licences-h3\");" +
                                "if(lh3 != null && lh3[0] != null){lh3[0].style.fontSize = size * ${if (isPad) 1.5 else 1.3} + 'px';}" +
                                "})()"
                    )
                }
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Every link the page tries to open is stopped and claimed by returning true, so
                // the WebView stays on the loaded content while the URL goes to showMessage.
                view?.stopLoading()
                if (url != null) {
                    url.showMessage()
                }
                return true
            }
        }
    }

    override val isBackNavEnabled: Boolean get() = !isPad

    /**
     * Showing the fragment again reruns the WebView setup and sends a fresh request, which resets
     * the layout to its loading state.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (isViewCreated && !hidden) {
            initView()
            initData()
        }
    }

    /**
     * API 19 and later evaluate the script without a result callback, and older versions run it as
     * a javascript: URL. The WebView is looked up on each call, so nothing runs once the view is
     * gone.
     */
    private fun run(script: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view?.findViewById<MyWebView?>(R.id.wv_content)?.evaluateJavascript(script, null)
        } else {
            view?.findViewById<MyWebView?>(R.id.wv_content)?.loadUrl(script)
        }
    }
}
