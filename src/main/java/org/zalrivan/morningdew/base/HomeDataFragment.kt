/*
 * Inflates a subclass layout, sets up an optional toolbar as the support action bar, and loads
 * data through loadData. onActivityCreated runs setupToolbar, adjustToolbarScroll and initView,
 * then marks the fragment created and loads once. Every later true visibility hint reports an
 * enter and loads again. A pause followed by a resume while the last hint was false calls
 * refreshData.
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

/* 包含一个Toolbar的Fragment.
 */
abstract class HomeDataFragment : Fragment() {

    /**
     * Set once, in onActivityCreated after initView; before that loadIfCreated does nothing and
     * visibility hints only record the flag.
     */
    private var created = false
    /**
     * Assigned in onCreateView; setupToolbar and adjustToolbarScroll read it, so they must run
     * after inflation.
     */
    protected lateinit var mRootView: View
    protected lateinit var mContext: Context
    protected open var screenAdapt: ScreenAdapt? = null

    /**
     * Last value passed to setUserVisibleHint; starts false.
     */
    private var visibleToUser = false

    private val mIsPad by lazy { App.getInstance().isTablet() }

    protected abstract fun getLayoutId(): Int

    /**
     * Views are set up before created is set, so loadData always sees initialised views;
     * loadIfCreated then performs the first load.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupToolbar()
        adjustToolbarScroll()
        initView()
        created = true
        loadIfCreated()
    }

    private fun adjustToolbarScroll() {
        // A missing toolbar, or one outside an AppBarLayout, fails the check and keeps its
        // inflated flags.
        val toolbar = mRootView.findViewById<View>(R.id.toolbar)
        if (toolbar is Toolbar && toolbar.layoutParams is AppBarLayout.LayoutParams) {
            // On tablets the toolbar stays put. On phones the toolbar scrolls away, comes back
            // on any downward scroll, and snaps.
            if (App.getInstance().isTablet())
            (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags = 0
            else (toolbar.layoutParams as AppBarLayout.LayoutParams).scrollFlags =
                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS or
                        AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
        }
    }

    /**
     * mContext keeps the context as passed, not the language-wrapped one handed to super.
     */
    override fun onAttach(context: Context) {
        super.onAttach(LanguageUtil.applyLanguage(context))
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
     * Each true hint after creation reports an enter and reloads, so every visit refetches; false
     * hints send nothing here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        this.visibleToUser = isVisibleToUser
        if (!created) {
            return
        }
        if (isVisibleToUser) {
            GAEventSendUtil.enterScreen(this::class.java)
            loadIfCreated()
        }
    }

    /**
     * Set in onPause and cleared in onResume only after refreshData runs.
     */
    private var resumed: Boolean = false

    override fun onPause() {
        super.onPause()
        resumed = true
    }

    /**
     * After a pause, a resume while visibleToUser is false refreshes once; while it is true the
     * flag stays set and no refresh happens here.
     */
    override fun onResume() {
        super.onResume()
        if (resumed && !visibleToUser) {
            refreshData()
            resumed = false
        }
    }

    /**
     * Skips when detached or when the layout has no toolbar; the cast requires the host to be an
     * AppCompatActivity.
     */
    protected fun setupToolbar() {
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

    protected abstract fun initView()

    protected abstract fun loadData()

    open fun refreshData() {
        loadData()
    }

    /**
     * Returns whether loadData ran; false until onActivityCreated has finished.
     */
    open fun loadIfCreated(): Boolean {
        if (created) {
            loadData()
            return true
        }
        return false
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenAdapt?.refreshAll()
    }
}
