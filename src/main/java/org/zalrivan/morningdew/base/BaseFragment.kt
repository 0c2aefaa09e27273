/*
 * Gives fragments a shared lifecycle skeleton. onAttach stores the context with the language
 * applied, and onCreateView inflates the subclass's layoutId and marks the view as created.
 * onActivityCreated then applies the language again, sets up and adjusts the toolbar, and calls
 * initView before initData. The viewCreated flag gates the hide and visibility-hint screen events,
 * so they go to GAEventSendUtil only while a view exists and isGaEnabled holds; onResume and
 * onDestroyView send their own enter and leave events. Subclasses supply layoutId, initView and
 * initData, and may override pageName, isBackNavEnabled and navigationIconRes to shape tracking
 * and the toolbar.
 */
package org.zalrivan.morningdew.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.app.MainActivity
import org.zalrivan.morningdew.app.MainActivityViewModel
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.dpToPx

abstract class BaseFragment : Fragment() {

    /**
     * Assigned in onCreateView, and reading it earlier throws. setupToolbar and
     * adjustToolbarScrollFlags depend on it, so they run only from onActivityCreated.
     */
    protected lateinit var mRootView: View

    protected lateinit var mContext: Context

    /**
     * True from onCreateView until onDestroyView. It keeps onHiddenChanged and setUserVisibleHint
     * from sending events for a fragment with no view.
     */
    private var viewCreated = false

    /**
     * When set, it is refreshed on every configuration change.
     */
    protected open var screenAdapt: ScreenAdapt? = null

    /**
     * Passed as the type of each enterScreen event; it is empty unless overridden.
     */
    protected open val pageName: String
        get() = ""

    protected open val isGaEnabled: Boolean
        get() = true

    protected open val isBackNavEnabled: Boolean
        get() = true

    /**
     * Emptied in onDestroyView through clearViewCache, so views stored here do not outlive the
     * fragment's view.
     */
    var viewCache = mutableMapOf<Int, View>()

    /**
     * Computed once on first read and then kept for the fragment's lifetime.
     */
    protected val isPad: Boolean by lazy {
        App.getInstance().isTablet()
    }

    /**
     * Falls back to 0 if first read while the fragment has no context, and the lazy value then
     * stays 0 even after a context arrives.
     */
    protected val minScreenWidth by lazy {
        context?.getScreenMinSize() ?: 0
    }

    protected val maxScreenWidth by lazy {
        context?.getScreenMaxSize() ?: 0
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters here. The scroll flags are changed only after setupToolbar has called
        // setSupportActionBar, and initView runs before initData.
        LanguageUtil.applyLanguage(context!!)
        setupToolbar()
        adjustToolbarScrollFlags()
        initView()
        initData()
    }

    /**
     * Adjusts the scrollFlags of the toolbar based on device type (tablet/phone).
     * This is typically called after `setSupportActionBar`.
     */
    private fun adjustToolbarScrollFlags() {
        // Does nothing unless the root view holds an R.id.toolbar that is a Toolbar whose layout
        // params come from an AppBarLayout.
        mRootView.findViewById<View>(R.id.toolbar)?.let { view ->
            if (view is Toolbar) {
                val toolbarLayoutParams = view.layoutParams
                if (toolbarLayoutParams is AppBarLayout.LayoutParams) {
                    if (App.getInstance().isTablet()) {
                        // No scroll flag on tablets, so the toolbar stays put
                        toolbarLayoutParams.scrollFlags = 0
                    } else {
                        // Scroll, enter always and snap on phones
                        toolbarLayoutParams.scrollFlags = (AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        // super receives the context that LanguageUtil returns, while mContext keeps the context
        // passed in.
        super.onAttach(LanguageUtil.applyLanguage(context))
        this.mContext = context
    }

    @CallSuper
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(layoutId, container, false)
        // A clickable root consumes the touch events that reach it, so they are not passed on to
        // views behind the fragment.
        mRootView.isClickable = true
        viewCreated = true
        return mRootView
    }

    override fun onDestroyView() {
        // This leave event is sent whether or not isGaEnabled holds, and it is sent before
        // viewCreated turns false.
        GAEventSendUtil.leaveScreen(this.javaClass)
        viewCreated = false
        super.onDestroyView()
        clearViewCache()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (viewCreated && isGaEnabled) {
            if (hidden) {
                GAEventSendUtil.leaveScreen(this.javaClass)
            } else {
                GAEventSendUtil.enterScreen(this.javaClass, type = pageName)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only a change to visible with a created view counts; turning invisible sends nothing
        // here.
        if (viewCreated && isVisibleToUser && isGaEnabled) {
            GAEventSendUtil.enterScreen(this.javaClass, type = pageName)
        }
    }

    @CallSuper
    protected open fun setupToolbar() {
        mRootView.findViewById<View>(R.id.toolbar)?.let { view ->
            if (activity != null && view is Toolbar) {
                (activity as AppCompatActivity).apply {
                    setSupportActionBar(view)
                    supportActionBar?.let {
                        // Example: a tablet with isBackNavEnabled false gets no up arrow and a 24
                        // dp start inset. Every other case gets the up arrow, with
                        // navigationIconRes as its icon unless that is -1.
                        if (App.getInstance().isTablet() && !isBackNavEnabled) {
                            it.setDisplayHomeAsUpEnabled(false)
                            view.setContentInsetsRelative(dpToPx(24F), 0)
                        } else {
                            if (navigationIconRes != -1) {
                                it.setHomeAsUpIndicator(navigationIconRes)
                            }
                            it.setDisplayHomeAsUpEnabled(true)
                        }
                    }
                }
            }
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()
        if (isVisible && isGaEnabled) {
            GAEventSendUtil.enterScreen(this.javaClass, type = pageName)
        }
    }

    /**
     * Null when the host is not a MainActivity, including while the fragment is detached.
     */
    protected val mainViewModel: MainActivityViewModel?
        get() {
            return if (activity is MainActivity) { (activity as MainActivity).getViewModel() } else { null }
        }

    protected open fun onFragmentReady() {

    }

    /**
     * -1 means the default up indicator is kept.
     */
    open val navigationIconRes: Int
        @DrawableRes get() {
            return -1
        }

    protected val isViewCreated: Boolean
        get() {
            return viewCreated
        }

    @get:LayoutRes
    protected abstract val layoutId: Int

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenAdapt?.refreshAll()
    }

    protected abstract fun initData()

    protected abstract fun initView()
}
