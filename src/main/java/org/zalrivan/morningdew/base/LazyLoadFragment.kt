/*
 * Defers fetchData until the fragment is both created and visible, and by default fetches only
 * once. created is set in onActivityCreated after toolbar setup and initView, and visibleToUser
 * follows setMenuVisibility. Both paths call prepareFetchData, so whichever happens last triggers
 * the fetch. Screen enter and leave analytics come from setUserVisibleHint, setMenuVisibility and
 * onResume, which subclasses can silence with shouldReportVisibility.
 */
package org.zalrivan.morningdew.base

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.google.android.material.appbar.AppBarLayout
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.util.GAEventSendUtil
import org.zalrivan.morningdew.util.LanguageUtil
import org.lorsavan.screenadapt.adapt.ScreenAdapt

/**
 * 这是一个懒加载抽象类
 * 条件一：当前可见
 * 条件二：Fragment创建完毕
 * 条件三：数据未加载或强制刷新
 */
abstract class LazyLoadFragment : Fragment() {

    /**
     * The three flags prepareFetchData checks; dataLoaded is never reset here, so a second fetch
     * needs forceUpdate or a subclass clearing it.
     */
    protected var created = false
    protected var visibleToUser = false
    protected var dataLoaded = false

    /**
     * Assigned in onCreateView and read by the toolbar helpers, so those must run after inflation.
     */
    protected lateinit var mRootView: View
    protected lateinit var mContext: Context

    protected open var screenAdapt: ScreenAdapt? = null

    protected val mIsPad by lazy { App.getInstance().isTablet() }

    protected abstract fun getLayoutId(): Int

    /**
     * created is set only after initView, so fetchData sees ready views; if the page was already
     * marked visible, the fetch happens here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
        adjustToolbarScroll()
        initView()
        created = true
        prepareFetchData()
    }

    // 调整Toolbar滚动模式
    private fun adjustToolbarScroll() {
        // Without a toolbar inside an AppBarLayout, scroll flags are left alone. On tablets the
        // toolbar stays put. On phones the toolbar scrolls away, comes back on any downward
        // scroll, and snaps.
        val toolbar = mRootView.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar == null || toolbar.layoutParams !is AppBarLayout.LayoutParams) {
            return
        }
        if (App.getInstance().isTablet()) {
            (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
        } else {
            (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(LanguageUtil.applyLanguage(context))
        // Keeps the context as passed, not the language-wrapped one handed to super.
        this.mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mRootView = inflater.inflate(getLayoutId(), container, false)
        return mRootView
    }

    override fun onDestroyView() {
        GAEventSendUtil.leaveScreen(this::class.java)
        super.onDestroyView()
    }

    /**
     * Only analytics here; the lazy-load visibility comes from setMenuVisibility instead.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!created || !shouldReportVisibility()) {
            return
        }
        if (isVisibleToUser) {
            GAEventSendUtil.enterScreen(this::class.java)
        } else {
            GAEventSendUtil.leaveScreen(this::class.java)
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Visibility for loading follows menu visibility, not the user hint. Before creation
        // prepareFetchData returns false and onActivityCreated tries again; a false value blocks
        // fetching.
        visibleToUser = menuVisible
        prepareFetchData()
        if (created && menuVisible) {
            if (shouldReportVisibility()) {
                GAEventSendUtil.enterScreen(this::class.java)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The hint defaults to true, so each resume logs an enter unless it was set false.
        if (userVisibleHint) {
            if (shouldReportVisibility()) {
                GAEventSendUtil.enterScreen(this::class.java)
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenAdapt?.refreshAll()
    }

    protected open fun setupToolbar() {
        val toolbar = mRootView.findViewById<Toolbar>(R.id.toolbar)
        if (activity == null || toolbar == null) {
            return
        }
        val baseActivity = activity as AppCompatActivity
        baseActivity.setSupportActionBar(toolbar)
        if (baseActivity.supportActionBar != null) {
            baseActivity.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
    }

    /**
     * Return false to suppress enter and leave in setUserVisibleHint, setMenuVisibility and
     * onResume; onDestroyView reports a leave regardless.
     */
    protected open fun shouldReportVisibility(): Boolean {
        return true
    }

    /**
     * 初始化
     */
    protected abstract fun initView()

    /**
     * 数据加载
     */
    protected abstract fun fetchData()

    /**
     * 准备加载，在懒加载的过程中
     */
    open fun prepareFetchData(forceUpdate: Boolean = false): Boolean {
        // With created and visibleToUser true and dataLoaded false, it fetches and sets
        // dataLoaded; the same call later returns false unless forceUpdate is true. dataLoaded is
        // set after fetchData returns, so an exception there leaves it false.
        if (visibleToUser && created && (!dataLoaded || forceUpdate)) {
            fetchData()
            dataLoaded = true
            return true
        }
        return false
    }
}
