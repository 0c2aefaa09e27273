/*
 * Hosts an article in a WebView and keeps the page and the native title and date views in step
 * with the reader settings: font size, line spacing, theme and brightness. In initViews,
 * JavaScript and the bridges are set up, and a client is installed that sets pageLoaded when the
 * page finishes. After 150 ms it asks the page for its height, which comes back through resize,
 * and it may push the initial font sizes. A ReadSettings listener then restyles both the page and
 * the native views whenever a setting changes. Font and spacing changes are hidden behind a
 * screenshot overlay and restore the relative scroll position afterwards.
 */
package org.zalrivan.morningdew.base

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.BrightnessUtils
import com.blankj.utilcode.util.ReflectUtils

import textfit.sizeToFit
import textfit.sizeToFitLarge
import carbon.Carbon as CompatFlags
import org.zalrivan.morningdew.util.ApiLevelChecker

import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.delegate.create
import org.zalrivan.morningdew.ext.WebScaleBridge
import org.zalrivan.morningdew.ext.getDrawableOrThrow
import org.zalrivan.morningdew.ext.resolveThemeDrawable
import org.zalrivan.morningdew.ext.toRgbaString
import org.zalrivan.morningdew.home.BaseRecommendWebViewActivity
import org.zalrivan.morningdew.home.readsetting.ReadSettingDialog
import org.zalrivan.morningdew.home.readsetting.ReadSettings
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.view.MyWebView

/**
 * Several lookups below cast or force-unwrap views with ids such as tool_bar, iv_read_setting,
 * scroll_view, wv_content, toolbar_divider and line_bottom, so a subclass layout must provide
 * them.
 */
abstract class BaseFontWebViewActivity : BaseWebViewActivity() {

    /**
     * Holds the page height reported through resize, minus the WebView's top padding. It stays 0
     * until the page calls back, and onConfigurationChanged skips resizing while it is 0.
     */
    private var webViewContentHeight: Float = 0f

    /**
     * This delegated property has the key "webScaleFactor" and a default of 0. A value of 0 means
     * no scaling, so scalePx and applyFontSize pass sizes through unchanged.
     */
    private var webScaleFactor by create("webScaleFactor", 0f)

    /**
     * Converts a native size into the value sent to the page. For example, a factor of 1.5 and px
     * 16 gives 24.0, while a factor of 0 gives 16.0.
     */
    private fun scalePx(px: Int): Float = if (webScaleFactor == 0f) px.toFloat() else px * webScaleFactor

    /**
     * This is fixed in initViews before the page loads. When it is true, every onPageFinished also
     * sends the font sizes to the page.
     */
    private var scaleUnset = false

    /**
     * By default every navigation the WebView attempts is handed to another app through
     * ACTION_VIEW, and true is returned so the WebView never loads it itself. If no app can handle
     * the URL, the exception is swallowed and the link still counts as handled.
     */
    protected open fun shouldOpenUrlExternally(view: WebView?, url: String?): Boolean {
        view?.stopLoading()
        try {
            view?.context?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
        }
        return true
    }

    /**
     * This hook runs 150 ms after onPageFinished, before the height and font scripts are sent.
     */
    protected open fun onPageLoaded() = Unit

    /**
     * Returns the raw data of the attribute with references followed. It is used here for colour
     * attributes.
     */
    protected open fun resolveThemeAttr(theme: Resources.Theme, attrRes: Int): Int = android.util.TypedValue()
        .apply { theme.resolveAttribute(attrRes, this, true) }
        .data

    /**
     * Kept so that a theme change can refresh the dialog while it is showing. Each click on the
     * settings button replaces it with a new instance.
     */
    private var readSettingDialog: ReadSettingDialog? = null

    /**
     * Records the night-mode state last applied to the views. Comparing it with AppSettings
     * decides whether a full recolour is needed.
     */
    private var nightMode = false

    /**
     * Until the first page finishes, a theme change only updates backgrounds and the status bar.
     */
    private var pageLoaded = false

    /**
     * This is the Toolbar's internal navigation button, obtained by reflection so that its ripple
     * background can be swapped on a theme change. It stays null if the reflection fails.
     */
    private var navButtonView : View? = null

    /**
     * Looks among the decor view's direct children for the full-screen ImageView tagged
     * "ScreenShotView". If none exists, it creates one and fills it with a snapshot of the current
     * screen. The overlay covers the content while it reflows, and captureScreenshotAndRun removes
     * it, so the next call takes a fresh snapshot.
     */
    private fun getScreenShotView(): ImageView {
        var ivScreen: ImageView? = null
        window?.decorView?.let {
            val decor = it as ViewGroup
            for (i in 0 until decor.childCount) {
                if (decor.getChildAt(i) is ImageView && decor.getChildAt(i).tag == "ScreenShotView") {
                    ivScreen = decor.getChildAt(i) as ImageView
                    break
                }
            }
            if (ivScreen == null) {
                ivScreen = ImageView(this).also { iv ->
                    iv.tag = "ScreenShotView"
                    decor.addView(iv, -1, -1)
                    captureDecorView(iv)
                }
            }
        }
        return ivScreen!!
    }

    /**
     * Caches findViewById results by id. Null results are not stored, so an absent view is looked
     * up again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    private fun getCachedView(viewId: Int): View? {
        var view = viewCache[viewId]
        if (view == null) {
            view = findViewById(viewId)
            if (view != null) {
                viewCache[viewId] = view
            }
        }
        return view
    }

    private fun captureDecorView(imageView: ImageView) {
        try {
            // IS_LOLLIPOP_OR_HIGHER is passed false before the drawing-cache capture and the real
            // SDK 21 check afterwards, even if the capture throws. Failures are swallowed,
            // leaving the overlay without a bitmap.
            ReflectUtils.reflect(CompatFlags::class.java).field("IS_LOLLIPOP_OR_HIGHER", false)
            try {
                window.decorView.apply {
                    isDrawingCacheEnabled = true
                    buildDrawingCache()
                    // The bitmap is copied out with createBitmap because the drawing cache it
                    // comes from is destroyed in the finally block.
                    imageView.setImageBitmap(Bitmap.createBitmap(drawingCache, 0, 0, width, height))
                }
            } finally {
                window.decorView.isDrawingCacheEnabled = false
                window.decorView.destroyDrawingCache()
                ReflectUtils.reflect(CompatFlags::class.java).field("IS_LOLLIPOP_OR_HIGHER", Build.VERSION.SDK_INT >= 21)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The status bar is coloured by the ReadSettings listener instead, from the reader theme
     * attributes.
     */
    override fun setupStatusBar() = Unit

    /**
     * Order matters here: the navigation button and night mode are read and scaleUnset is fixed
     * before super.initViews runs. JavaScript and the bridges are set up before the client is
     * installed, so the page scripts can reach this activity.
     */
    override fun initViews() {
        try {
            navButtonView = ReflectUtils.reflect(findViewById<Toolbar>(R.id.tool_bar))
                .field("mNavButtonView")
                .get<Any>() as View
        }catch (it : Exception){

        }
        nightMode = AppSettings.isNightMode()
        // 如果当前缩放因子未设置（0），说明是首次显示，后续需要应用设置
        scaleUnset = webScaleFactor == 0f
        super.initViews()

        getWebSettings().apply {
            javaScriptEnabled = true
        }

        // This activity is exposed under two names, getWebViewContentHeight and changeTheme. Page
        // scripts can therefore reach resize and setFontSize through either name.
        getWebView().addJavascriptInterface(WebScaleBridge(), "androidToJs")
        getWebView().addJavascriptInterface(this, "getWebViewContentHeight")
        getWebView().addJavascriptInterface(this, "changeTheme")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http sub-resources under the WebView's compatibility rules.
            // This setting needs API 21.
            getWebSettings().mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        getWebView().webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                pageLoaded = true
                // The height script calls back into resize through the getWebViewContentHeight
                // bridge.
                getWebView().postDelayed({
                    onPageLoaded()

                    evaluateJavascript2("javascript:getWebViewContentHeight" +
                        ".resize(document.body.getBoundingClientRect().height)")
                    // scaleUnset means the factor was 0 in initViews, so unless it has changed
                    // since, the sizes pass through as they are. For example, a base size of 16 is
                    // sent as '16.0'.
                    if (scaleUnset) {
                        evaluateJavascript2(
                            "javascript:changFontSize('${scalePx(ReadSettings.getTheme2())}', '${scalePx(ReadSettings.baseFontSize)}');"
                        )
                    }
                }, 150)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // The default shouldOpenUrlExternally always returns true, so super is reached
                // only when a subclass override returns false.
                return shouldOpenUrlExternally(view, url) || super.shouldOverrideUrlLoading(view, url)
            }
        }

        // Sets the initial title and date sizing from dimension resources. The line spacing below
        // uses the stored multiplier with no extra spacing.
        getCachedView(R.id.tv_title)?.let {
            (it as TextView).sizeToFitLarge(resources.getDimension(2131165846))
        }
        getCachedView(R.id.tv_date)?.let {
            (it as TextView).sizeToFitLarge(resources.getDimension(2131165277))
        }
        getCachedView(R.id.tv_title)?.let {
            (it as TextView).setLineSpacing(0f, ReadSettings.getLineSpacing())
        }
        getCachedView(R.id.tv_date)?.let {
            (it as TextView).setLineSpacing(0f, ReadSettings.getLineSpacing())
        }

        ReadSettings.observe(this, object : ReadSettings.ReadSettingListener {
            override fun onThemeStyleChanged(theme: Int) {
                // The activity theme is re-applied first, so the colours and attributes resolved
                // below come from the new style.
                setTheme(ReadSettings.getThemeStyleRes())
                if (pageLoaded) {
                    // A full recolour runs only when night mode has actually flipped. Switching
                    // between two day styles goes straight to the background update below.
                    if (AppSettings.isNightMode() != nightMode) {
                        nightMode = AppSettings.isNightMode()
                        // Sends two colour resources to the page's changeColor function as rgba
                        // strings built by toRgbaString.
                        evaluateJavascript2("javascript:changeColor('" + toRgbaString(ContextCompat.getColor(this@BaseFontWebViewActivity, 2131100255)) + "', '" + toRgbaString(ContextCompat.getColor(this@BaseFontWebViewActivity, 2131100258)) + "');")
                        val lineColor = ContextCompat.getColor(this@BaseFontWebViewActivity, 2131100273)
                        getCachedView(R.id.toolbar_divider)!!.setBackgroundColor(lineColor)
                        getCachedView(R.id.line_bottom)!!.setBackgroundColor(lineColor)
                        getCachedView(R.id.line_top)?.setBackgroundColor(lineColor)
                        (getCachedView(R.id.tool_bar) as Toolbar).setNavigationIcon(2131230949)
                        val tb_bg = ContextCompat.getColor(this@BaseFontWebViewActivity, 2131100255)
                        getCachedView(R.id.tv_title)?.let { (it as TextView).setTextColor(tb_bg) }
                        getCachedView(R.id.tv_date)?.let { (it as TextView).setTextColor(tb_bg) }
                        if (getCachedView(R.id.iv_share) != null) {
                            ImageViewCompat.setImageTintList(getCachedView(R.id.iv_share) as ImageView, ContextCompat.getColorStateList(this@BaseFontWebViewActivity, 2131100267)!!)
                            (getCachedView(R.id.iv_share) as ImageView).background = resolveThemeDrawable(R.attr.actionBarItemBackground)
                        }
                        if (getCachedView(R.id.iv_collection) != null) {
                            ImageViewCompat.setImageTintList(getCachedView(R.id.iv_collection) as ImageView, ContextCompat.getColorStateList(this@BaseFontWebViewActivity, 2131100264)!!)
                            (getCachedView(R.id.iv_collection) as ImageView).background = resolveThemeDrawable(R.attr.actionBarItemBackground)
                        }
                        ImageViewCompat.setImageTintList(getCachedView(R.id.iv_read_setting) as ImageView, ContextCompat.getColorStateList(this@BaseFontWebViewActivity, 2131100042)!!)
                        // Recommendation pages always use the action-bar ripple. Other pages use
                        // it on phones and a borderless ripple elsewhere.
                        if (this@BaseFontWebViewActivity is BaseRecommendWebViewActivity) {
                            (getCachedView(R.id.iv_read_setting) as ImageView).background = resolveThemeDrawable(R.attr.actionBarItemBackground)
                        } else {
                            (getCachedView(R.id.iv_read_setting) as ImageView).background = resolveThemeDrawable(
                                if (App.getInstance().isPhone()) R.attr.actionBarItemBackground else R.attr.selectableItemBackgroundBorderless
                            )
                        }
                        navButtonView?.background = resolveThemeDrawable(
                            if (App.getInstance().isPhone()) R.attr.actionBarItemBackground else R.attr.selectableItemBackgroundBorderless)
                        getCachedView(R.id.tv_recommend)?.let {
                            (it as TextView).setTextColor(ContextCompat.getColor(this@BaseFontWebViewActivity, 2131100287)) }
                        // Rebinds the recommendation list so its items pick up the new colours.
                        getCachedView(R.id.rv_recommend)?.let { (it as RecyclerView).adapter?.notifyDataSetChanged() }
                        // Theme attributes are resolved through the theme, plain resources are loaded directly
                        getCachedView(R.id.toolbar_divider)!!.background = if (2131231116 != com.blankj.utilcode.R.attr.selectableItemBackground
                            && 2131231116 != com.blankj.utilcode.R.attr.actionBarItemBackground) {
                            getDrawableOrThrow(2131231116, this@BaseFontWebViewActivity) as Drawable
                        } else {
                            ContextCompat.getDrawable(this@BaseFontWebViewActivity, 2131231116)
                        }
                        // An open settings dialog rebuilds its views so that it matches the new
                        // theme.
                        readSettingDialog?.let { dialog ->
                            if (dialog.isShowing) {
                                dialog.setupViews()
                            }
                        }
                    }
                    // The reader background colour is applied to the window, the toolbar and the
                    // tool strip in both branches.
                    val background = resolveThemeAttr(this@BaseFontWebViewActivity.theme, R.attr.readerBackgroundColor)
                    window!!.decorView.setBackgroundColor(background)
                    (getCachedView(R.id.tool_bar) as Toolbar).setBackgroundColor(background)
                    (getCachedView(R.id.tool_bar) as Toolbar).setBackgroundColor(background)
                    getCachedView(R.id.ll_tool)?.let { it as LinearLayout }
                        ?.setBackgroundColor(background)
                } else {
                    val background = resolveThemeAttr(this@BaseFontWebViewActivity.theme, R.attr.readerBackgroundColor)
                    window!!.decorView.setBackgroundColor(background)
                    (getCachedView(R.id.tool_bar) as Toolbar).setBackgroundColor(background)
                    getCachedView(R.id.ll_tool)?.let { it as LinearLayout }
                        ?.setBackgroundColor(background)
                }
                // The status bar colour needs API 21. Dark icons are requested in day mode and
                // light icons at night.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val lightTheme = resolveThemeAttr(this@BaseFontWebViewActivity.theme, R.attr.readerStatusBarColor)
                    window!!.statusBarColor = lightTheme
                    BarUtils.setStatusBarLightMode(window, !AppSettings.isNightMode())
                }
            }

            override fun onThemeChanged(theme: Int) {
                // The new sizes are sent to the page while the overlay covers it.
                captureScreenshotAndRun {
                    evaluateJavascript2(
                        "javascript:changFontSize('${scalePx(ReadSettings.getTheme2())}', '${scalePx(ReadSettings.baseFontSize)}');"
                    )
                }
            }

            override fun onLineSpacingChanged(spacing: Float) {
                captureScreenshotAndRun {
                    // The native line spacing is applied on the title's next frame, and the page
                    // receives its own spacing multiplier.
                    getCachedView(R.id.tv_title)?.let { (it as TextView).post { applyLineSpacing() } }
                    evaluateJavascript2("javascript:changeLineSpacing('${ReadSettings.getPageSpacingMultiplier()}');")
                }
            }

            // Stores the scroll position as a fraction of the WebView height before the change.
            // For example, scrollY 600 over a height of 2000 gives 0.3. After 170 ms the page has
            // reflowed, say to a height of 2400, so it scrolls to 720 and removes the overlay.
            private fun captureScreenshotAndRun(changeContent: () -> Unit) {
                val ivScreen = getScreenShotView()
                (getCachedView(R.id.scroll_view) as NestedScrollView).apply {
                    val pro = scrollY / (getCachedView(R.id.wv_content) as MyWebView).height.toFloat()
                    changeContent()
                    postDelayed({
                        (getCachedView(R.id.scroll_view) as NestedScrollView).scrollY = ((getCachedView(R.id.wv_content) as MyWebView).height * pro).toInt()
                        (window?.decorView as ViewGroup?)?.removeView(ivScreen)
                    }, 170)
                }
            }
        }, initText = false)

        (getCachedView(R.id.iv_read_setting) as ImageView).setOnClickListener(::showReadSettingDialog)
    }

    /**
     * Uses evaluateJavascript from API 19 onward and falls back to a javascript: URL through
     * loadUrl before that. No result is read back.
     */
    private fun evaluateJavascript2(script: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWebView().evaluateJavascript(script, null)
        } else {
            getWebView().loadUrl(script)
        }
    }

    private fun applyLineSpacing() {
        getCachedView(R.id.tv_title)?.let { (it as TextView).setLineSpacing(0f, ReadSettings.getLineSpacing()) }
        getCachedView(R.id.tv_date)?.let { (it as TextView).setLineSpacing(0f, ReadSettings.getLineSpacing()) }
    }

    /**
     * Each click creates a new dialog, and only the newest one is kept for theme refreshes.
     */
    private fun showReadSettingDialog(view: View) {
        readSettingDialog = ReadSettingDialog(this)
        readSettingDialog!!.show()
    }

    /**
     * When ApiLevelChecker allows it and a height has been reported, the WebView's layout params
     * are resized. The height comes from the page, and the width is App's activityMargin minus
     * twice a dimension resource.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (ApiLevelChecker.isSupported() && webViewContentHeight != 0f) {
            getWebView().layoutParams.height = webViewContentHeight.toInt()
            getWebView().layoutParams.width = App.getInstance().activityMargin - resources.getDimensionPixelSize(2131165268) * 2
        }
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, and this one only stores the
     * value without touching any view.
     */
    @JavascriptInterface
    fun resize(height: Float) {
        webViewContentHeight = height - getWebView().paddingTop
    }

    /**
     * Called from page script off the UI thread, so it moves to the UI thread before touching any
     * view.
     */
    @JavascriptInterface
    fun setFontSize(size: String) {
        runOnUiThread {
            setFontSizeOnUi(size)
        }
    }

    private fun setFontSizeOnUi(fontSize: String) {
        // The literal string "undefined" is ignored. Any other text that is not a number makes
        // toFloat throw in applyFontSize.
        if ("undefined" == fontSize)
            return
        getCachedView(R.id.tv_title)?.let {
            (it as TextView).post {
                applyFontSize(fontSize)
            }
        }
    }

    private fun applyFontSize(fontSize: String) {
        // Reverses scalePx. For example, a page size of "24" with a factor of 1.5 gives 16, which
        // is truncated to an Int for sizeToFit. With a factor of 0 the value is used as is.
        val p = if (webScaleFactor == 0f) fontSize.toFloat() else fontSize.toFloat() / webScaleFactor
        getCachedView(R.id.tv_title)?.let {
            (it as TextView).sizeToFit(
                resources.getDimension(2131165846),
                p.toInt()
            )
        }
        getCachedView(R.id.tv_date)?.let {
            (it as TextView).sizeToFit(
                resources.getDimension(2131165277),
                p.toInt()
            )
        }
    }

    /**
     * A stored value of -1 leaves the window brightness alone. Any other value is applied to this
     * window on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (ReadSettings.screenBrightness != -1) BrightnessUtils.setWindowBrightness(window, ReadSettings.screenBrightness)
    }
}
