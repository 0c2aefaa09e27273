/*
 * Shows a WebView's HTML5 fullscreen video and keeps the WebView in step with its activity.
 * FullScreenChromeClient moves the page's custom view into videoViewContainer, hides that
 * container's siblings and switches the window to immersive fullscreen, then undoes this on hide.
 * Lifecycle callbacks pause, resume and tear down the WebView; on phones a back-stack listener
 * also pauses it while a fragment fills android.R.id.content. customView, customViewCallback,
 * paused and savedScrollY carry state between these paths.
 */
package org.zalrivan.morningdew.base

import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import org.zalrivan.morningdew.app.App

class WebViewPlayerHelper(
        activity: BaseActivity?,
        private val webView: WebView,
        val videoViewContainer: ViewGroup
) : LifecycleObserver {
    private var activity: BaseActivity? = activity
    private var paused = false
    private val chromeClient = FullScreenChromeClient()
    /**
     * A fragment found in android.R.id.content counts as covering the player, so its presence is
     * passed on as shouldPause.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        if (this@WebViewPlayerHelper.activity != null) {
            val isPlayerVisible = this@WebViewPlayerHelper.activity!!.supportFragmentManager.findFragmentById(android.R.id.content) != null
            updatePlayback(isPlayerVisible)
        }
    }

    private var customView: View? = null
    private val scrollView: NestedScrollView
    private var savedScrollY = 0
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null

    /**
     * Each branch clears the opposite window flag before adding its own. Tablets keep the user's
     * orientation; phones are forced to landscape in fullscreen and portrait after.
     */
    private fun setFullscreenMode(enabled: Boolean) {
        val host = activity!!
        if (enabled) {
            host.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            host.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            host.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            if (App.instance.isTablet()) {
                host.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            } else {
                host.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        } else {
            host.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
            host.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            host.window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
            if (App.instance.isTablet()) {
                host.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
            } else {
                host.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    init {
        // Register this as an observer.
        activity!!.lifecycle.addObserver(this)
        // Construction needs a non-null activity and a WebView whose grandparent is a
        // NestedScrollView; otherwise the !! or the cast throws.
        scrollView = webView.parent.parent as NestedScrollView
        webView.webChromeClient = chromeClient
        if (App.instance.isPhone()) {
            // 仅在手机上执行
            activity.supportFragmentManager.addOnBackStackChangedListener(backStackListener)
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private fun pause() {
        // paused tracks the lifecycle state that updatePlayback checks.
        paused = true
        if (customView != null) {
            // hide it if occupied
            chromeClient.onHideCustomView()
        }
        webView.onPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private fun resume() {
        paused = false
        webView.onResume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun destroy() {
        if (App.instance.isPhone() && activity != null && activity!!.supportFragmentManager != null) {
            // 仅在手机上执行
            activity!!.supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        }
        try {
            // The WebView is detached before being stopped, cleared and destroyed; any exception
            // is swallowed so the activity reference below is still released.
            if (webView.parent != null) {
                (webView.parent as ViewGroup).removeView(webView)
            }
            webView.stopLoading()
            webView.settings.javaScriptEnabled = false
            webView.clearHistory()
            webView.clearView()
            webView.removeAllViews()
            webView.destroy()
        } catch (ex: Exception) {
            // ignore
        }
        activity = null
    }

    /**
     * Back is consumed in order: leave fullscreen first, then step back in history; false tells
     * the caller to handle back itself.
     */
    fun handleBack(): Boolean {
        return if (customView != null) {
            chromeClient.onHideCustomView()
            true
        } else {
            if (webView.canGoBack()) {
                webView.goBack()
                true
            } else {
                false
            }
        }
    }

    /**
     * Acts only while the lifecycle has not paused the WebView, so a back-stack change never
     * resumes it. Example: after ON_PAUSE, updatePlayback(false) does nothing and ON_RESUME
     * resumes it instead.
     */
    fun updatePlayback(shouldPause: Boolean) {
        if (shouldPause) {
            if (!paused) {
                webView.onPause()
            }
        } else {
            if (!paused) {
                webView.onResume()
            }
        }
    }

    inner class FullScreenChromeClient : WebChromeClient() {
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // if a view already exists then immediately terminate the new one
            savedScrollY = scrollView.scrollY
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }

            // 1. Stash the custom view
            customView = view

            // 2. Stash the custom view callback
            customViewCallback = callback
            val parent = (videoViewContainer.parent as ViewGroup)

            //set all the views but hide but not remove them
            for (i in 0 until parent.childCount) {
                // Among the container's siblings only videoViewContainer stays visible; the rest
                // become GONE but stay attached for onHideCustomView to show again.
                parent.getChildAt(i)?.visibility = if (parent.getChildAt(i) == videoViewContainer) View.VISIBLE else View.GONE
            }

            // 4. Toggle visibility and add the new view
            videoViewContainer.removeAllViews()
            videoViewContainer.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

            // 5. set the full screen mode
            setFullscreenMode(true)
        }

        override fun onHideCustomView() {
            // Null checks let this run when nothing is shown; sibling visibility and the window
            // mode are restored either way.
            if (customView != null) {
                videoViewContainer.removeAllViews()
                customView = null
            }
            if (customViewCallback != null) {
                // The callback tells the WebView its custom view was removed, and is cleared so it
                // fires once per view.
                customViewCallback!!.onCustomViewHidden()
                customViewCallback = null
            }

            val parent = videoViewContainer.parent as ViewGroup

            //set all the views but hide but not remove them
            for (i in 0 until parent.childCount) {
                parent.getChildAt(i)?.visibility = if (parent.getChildAt(i) == videoViewContainer) View.GONE else View.VISIBLE
            }


            setFullscreenMode(false)
            // The offset saved in onShowCustomView is restored 500 ms later instead of at once.
            scrollView.postDelayed({ scrollView?.scrollTo(0, savedScrollY) }, 500)
        }
    }
}
