/*
 * Gives every screen the same startup order: phones are locked to portrait if the subclass allows
 * it, the language is applied, the layout from getLayoutId() is set, then insets, status bar and
 * toolbar scrolling are set up before initViews() runs. The overridden setContentView turns the
 * toolbar into the action bar each time a layout resource is set. The language is applied again
 * when the base context is attached and on every configuration change, where an optional
 * ScreenAdapt given by the subclass is also refreshed. onResume reports the screen by class and
 * getScreenName() unless shouldTrackScreen() returns false.
 */
package org.zalrivan.morningdew.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.appbar.AppBarLayout
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.ext.hideKeyboard
import org.zalrivan.morningdew.util.AppSettings
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.zalrivan.morningdew.util.StatusBarUtil

abstract class BaseActivity : AppCompatActivity() {
    protected open fun shouldTrackScreen(): Boolean = true
    private var savedState: Bundle? = null
    protected fun isPad() = mIsPad
    protected val isPad: Boolean @JvmName("isPadValue") get() = mIsPad
    protected fun getSavedState() = savedState
    /**
     * App.getInstance().isTablet() is read once, on first use, and cached for the life of this
     * activity.
     */
    private val mIsPad by lazy { App.getInstance().isTablet() }
    protected open fun isPhoneLayout(): Boolean = true
    protected open fun isOrientationLocked(): Boolean = true
    open fun isTopInsetIgnored(): Boolean = false

    private fun setupEdgeToEdge() {
        // Below API 35 no inset listener is installed, so the content view keeps its default
        // placement.
        if (Build.VERSION.SDK_INT >= 35) {
            val rootView = window.decorView.findViewById<View>(android.R.id.content)

            ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
                // 顶部边界是否需要忽略由 isTopInsetIgnored() 决定
                val systemBars =
                    insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // Insets are applied as margins on the content view, so this cast expects its
                // layout params to be MarginLayoutParams; any other type throws
                // ClassCastException.
                val layoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.leftMargin = systemBars.left
                layoutParams.bottomMargin = systemBars.bottom
                layoutParams.rightMargin = systemBars.right
                // isTopInsetIgnored() is read on each inset pass, so an override that changes its
                // answer takes effect on the next dispatch.
                layoutParams.topMargin = if (isTopInsetIgnored()) 0 else systemBars.top
                v.layoutParams = layoutParams
                // When the top is ignored the insets are passed on so child views can handle the
                // top themselves; otherwise CONSUMED stops children from applying them a second
                // time.
                return@setOnApplyWindowInsetsListener if (isTopInsetIgnored()) insets else WindowInsetsCompat.CONSUMED
            }
        }
    }

    private val minScreenWidth: Int by lazy { this.getScreenMinSize() }
    private val maxScreenWidth: Int by lazy { this.getScreenMaxSize() }
    private var screenAdapt: ScreenAdapt? = null

    protected open fun getScreenName(): String = ""

    /**
     * 兼容平板和手机的情况下 ActionBar 的scrollFlags 需要单独调整
     */
    protected open fun adjustToolbarScrollFlags() {
        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        // The type check also covers a missing toolbar, since null is not an
        // AppBarLayout.LayoutParams.
        if (toolbar?.layoutParams is AppBarLayout.LayoutParams) {
            if (App.getInstance().isTablet()) {
                (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            } else {
                (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        // Tablets get 0, a fixed toolbar; phones scroll it away, bring it back on
                        // any downward scroll and snap it fully in or out.
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
            }
        }
    }

    open fun setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Dark status bar icons only exist from API 23, so the light background with
            // light-mode icons (off in night mode) is used only there, and gray before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.statusBarColor = resources.getColor(R.color.light)
                com.blankj.utilcode.util.BarUtils.setStatusBarLightMode(window, !AppSettings.isNightMode())
            } else {
                window.statusBarColor = resources.getColor(R.color.gray)
            }
        }
    }

    fun setupActionBar() {
        // Any failure is printed and swallowed, so a layout without a toolbar, or a theme that
        // already has an action bar, doesn't end the activity.
        try {
            val toolbar: Toolbar? = findViewById(R.id.toolbar)
            if (toolbar != null) {
                setSupportActionBar(toolbar)
            }
            val actionBar = supportActionBar
            actionBar?.setDisplayShowTitleEnabled(false)
            // shouldShowHomeAsUp() always returns true, so the up arrow is shown whenever an
            // action bar exists.
            actionBar?.setDisplayHomeAsUpEnabled(shouldShowHomeAsUp())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    protected open fun getScreenAdapt(): ScreenAdapt? {
        return screenAdapt
    }

    private fun shouldShowHomeAsUp(): Boolean {
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        LanguageUtil.applyLanguage(this)
        StatusBarUtil.refresh(this)
        getScreenAdapt()?.refreshAll()
    }

    override fun attachBaseContext(newBase: Context?) {
        // newBase must not be null; the language is applied to it first and the result is then
        // wrapped by ViewPump, which takes part in view inflation.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LanguageUtil.applyLanguage(newBase!!)))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The orientation is requested before super.onCreate.
        if (!App.getInstance().isTablet() && isOrientationLocked() && isPhoneLayout()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(savedInstanceState)
        savedState = savedInstanceState
        LanguageUtil.applyLanguage(this)
        // The layout must be set before the setup calls below, as they look up the content view
        // and the toolbar.
        setContentView(getLayoutId())

        setupEdgeToEdge()
        setupStatusBar()
        adjustToolbarScrollFlags()

        initViews()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The keyboard is hidden first so it doesn't stay open after the screen is left.
            this.hideKeyboard()
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        if (shouldTrackScreen()) {
            GAEventSendUtil.enterScreen(javaClass, true, getScreenName())
        }
    }

    override fun setContentView(layoutResID: Int) {
        // Only this overload sets up the action bar; setting content by View skips
        // setupActionBar().
        super.setContentView(layoutResID)
        setupActionBar()
    }

    protected open fun setScreenAdapt(screenAdapt: ScreenAdapt?) {
        this.screenAdapt = screenAdapt
    }
}
