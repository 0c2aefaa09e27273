package org.lorsavan.livechat

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.blankj.utilcode.util.ThreadUtils

class ChatWebController(
    private val webView: WebView,
    private val appName: String,
    private val channelUrl: String,
    private val clientId: String
) {

    /**
     * Receives (event, payload) pairs; while this is null, every event is dropped.
     */
    private var callback: ((String?, String?) -> Unit)? = null
    /**
     * Holds only the timer started by the latest page finish; it is cancelled before a new one
     * replaces it, and on dispose.
     */
    private var timer: CountDownTimer? = null

    fun dispose() {
        timer?.cancel()
        callback = null
    }

    fun getAppName(): String = appName

    fun getChannelUrl(): String = channelUrl

    fun getClientId(): String = clientId

    fun getCallback(): ((String?, String?) -> Unit)? = callback

    fun getWebView(): WebView = webView

    /**
     * Set the callback before calling this, or the "loading" event fired after loadUrl is lost.
     */
    fun load() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.settings.databaseEnabled = true
        webView.webViewClient = ChatWebViewClient()
        webView.loadUrl(channelUrl)
        callback?.invoke("loading", null)
    }

    fun setCallback(t: ((String?, String?) -> Unit)?) {
        this.callback = t
    }

    private fun setTimer(t: CountDownTimer?) {
        this.timer = t
    }

    inner class ChatWebViewClient : WebViewClient() {

        private fun handleUrl(url: String, view: WebView) {
            if (url.startsWith("chat://")) {
                if (ChatConfig.isChatted) {
                    val msg = url.replace("chat://", "")
                    ChatConfig.lastMessage = msg
                    ThreadUtils.runOnUiThread { dispatchMessage(this@ChatWebController, msg) }
                }
            } else if (url.startsWith("chat-messagesent://")) {
                if (!ChatConfig.isChatted) {
                    ChatConfig.isChatted = true
                }
                ThreadUtils.runOnUiThread { dispatchSend(this@ChatWebController) }
            } else {
                // Any other link is handed to an outside app; the WebView itself never navigates
                // to it, because both overrides return true.
                try {
                    val uri: Uri? = Uri.parse(url)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    view.context.startActivity(intent)
                } catch (e: Exception) {
                    // No app can open the link
                }
            }
        }


        private fun dispatchMessage(controller: ChatWebController, msg: String) {
            controller.getCallback()?.invoke("chat-message", msg)
        }

        private fun dispatchSend(controller: ChatWebController) {
            controller.getCallback()?.invoke("chat-send", "")
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            callback?.invoke("loaded", null)
            timer?.cancel()
            // Runs after every finished page, including reloads after errors, so the widget script
            // is injected again each time.
            setTimer(ScriptInjectTimer(this@ChatWebController, view).apply { start() })
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // With a connection the channel page is reloaded when the page itself failed. Without
            // one, the owner is told "no-wifi".
            val isOnline = webView.context?.isNetworkConnected() ?: false
            if (isOnline) {
                if (request?.isForMainFrame == true) webView.loadUrl(channelUrl)
            } else {
                callback?.invoke("no-wifi", null)
            }
        }

        override fun shouldOverrideUrlLoading(
            view: WebView,
            request: WebResourceRequest?,
        ): Boolean {
            // A null request becomes an empty URL, which takes the outside-app branch and ends in
            // its catch if no app accepts it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val url = request?.url?.toString() ?: ""
                handleUrl(url, view)
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            handleUrl(url, view)
            return true
        }

        /**
         * CountDownTimer of 3000 ms with unused 1000 ms ticks; only onFinish acts, injecting the
         * script three seconds after the page finished.
         */
        private inner class ScriptInjectTimer(
            private val controller: ChatWebController,
            private val view: WebView,
        ) : CountDownTimer(3000, 1000) {

            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // Escaped so the message cannot break out of the JavaScript string literal
                val lastMessage = ChatConfig.lastMessage.toString()
                    .replace("\\", "\\\\")
                    .replace("'", "\\'")
                val script =
                    """
                           var sc = document.createElement("script");
                           sc.type = "text/javascript";
                           sc.src = "https://appserver.example/cdn/tawk/1.0/tawk.min.js";
                           document.getElementsByTagName('head')[0].appendChild(sc);
                           Tawk_API.setAttributes({'source':'${controller.appName}', 'clientId':'${controller.clientId}'});
                            var T;
                            var N = 0;
                            function cycleGetLastMsg() {
                              T = setTimeout(function () {
                                if (typeof getLastAgentMessage === "function") {
                                  if (T) {
                                    clearTimeout(T)
                                  }
                                  var msg = getLastAgentMessage();
                                  var lastMsg = '$lastMessage';
                                  if (msg && encodeURIComponent(msg) != lastMsg) {
                                    window.location = 'chat://' + encodeURIComponent(msg);
                                  }
                                } else {
                                  if (T) {
                                    clearTimeout(T)
                                  }
                                  if (N < 20) cycleGetLastMsg(); 
                                  N++
                                }
                              }, 1000)
                            }
                            cycleGetLastMsg();
                        """.trimIndent()

                view.evaluateJs(script)
            }

        }
    }
}
