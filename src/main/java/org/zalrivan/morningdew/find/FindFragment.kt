/*
 * Shows the discovery screen as tabs, one FindPageFragment per section returned by getSections,
 * with a loading layout that switches between loading, content, error and offline states. loadData
 * fetches the sections, rebuilds the pager only when they differ from the last result, and records
 * each section's tab index in sectionIndexMap. scrollToSection uses that map to jump to a tab. A
 * request made before sections arrive is kept in pendingMode and applied once a load succeeds.
 */
package org.zalrivan.morningdew.find

import androidx.viewpager.widget.ViewPager
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.app_fragment_find.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.SectionsModel
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.base.ViewPagerAdapter
import org.zalrivan.morningdew.config.ElapsedTimeTracker
import org.zalrivan.morningdew.ext.autoDispose
import org.zalrivan.morningdew.ext.getScreenMinSize
import org.zalrivan.morningdew.ext.getScreenMaxSize
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.lorsavan.screenadapt.adapt.ViewPaddingAdapter
import network.subscribeResult as safeSubscribe
import ui.util.isNetworkConnected
import ui.util.pxToDp
import ui.util.setOnClick
import java.util.TreeMap

class FindFragment : BaseFragment() {

    private var pagerAdapter: ViewPagerAdapter? = null
    private var sections: SectionsModel? = null
    private var disposable: Disposable? = null
    /**
     * Maps a section key to its tab position; it is rebuilt on every successful load whose
     * sections differ from the last ones.
     */
    private val sectionIndexMap = TreeMap<String, Int>()

    /**
     * Holds a section asked for before any sections were loaded; an empty string means nothing is
     * pending.
     */
    private var pendingMode = ""

    override val layoutId: Int = R.layout.app_fragment_find

    override fun initData() {
    }

    override fun initView() {
        toolbar.setNavigationIcon(null)
        val adapt = ScreenAdapt()
        // Takes half the difference between the long and short screen sides and converts it to dp
        // for the tab layout padding; e.g. 2340 and 1080 px give 630 px before conversion.
        val systemHeight =
            pxToDp((getScreenMaxSize(context) - getScreenMinSize(context!!)) / 2)
        adapt.addAdapter(
            ViewPaddingAdapter(
                tab_layout_find, 0, systemHeight
            )
        )
        adapt.refreshAll()
        screenAdapt = adapt

        setOnClick(iv_find_search) {
            FindSearchActivity.start(context!!)
        }

        load_layout.showLoadingState()
        load_layout.setRetryClickListener {
            if (context!!.isNetworkConnected()) {
                load_layout.showLoadingState()
                loadData()
            }
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any change in scroll state drops a pending section, so a later load no longer
                // jumps to it.
                pendingMode = ""
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
            }
        })

        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // load_layout is null when the view does not exist yet; the early return in loadData keeps
        // this from refetching on every show.
        if (!hidden && load_layout != null) {
            loadData()
        }
    }

    fun loadData() {
        // Skips the request when isRequestExpired is false, content is showing and pages already
        // exist.
        if (!ElapsedTimeTracker.isRequestExpired() && load_layout.isAllHidden() && childFragmentManager.fragments.size > 0) return
        // Cancels an earlier request still in flight; doOnSubscribe stores the new one, so the
        // next call can cancel it in the same way.
        disposable?.dispose()
        AppClient.apiService.getSections()
            .doOnSubscribe { disposable = it }
            .autoDispose(this)
            .safeSubscribe({
                try {
                    ElapsedTimeTracker.markRequestTime()

                    // An equal result keeps the current adapter and pages and only makes sure the
                    // content is visible.
                    if (sections != null && sections == it) {
                        if (!load_layout.isAllHidden()) {
                            load_layout.showContent()
                        }
                        return@safeSubscribe
                    }
                    sections = it
                    if (!load_layout.isAllHidden()) {
                        load_layout.showContent()
                    }
                    sectionIndexMap.clear()
                    pagerAdapter = ViewPagerAdapter(childFragmentManager)
                    it.list.forEachIndexed { index, data ->
                        sectionIndexMap[data.section] = index
                        pagerAdapter?.addFragment(FindPageFragment.newInstance(data.section), data.title)
                    }
                    view_pager.adapter = pagerAdapter
                    tab_layout_find.setViewPager(view_pager)
                    // Keeps every page alive; e.g. 5 sections give a limit of 4.
                    view_pager.offscreenPageLimit = sections!!.list.size - 1
                    if (pendingMode.isNotEmpty()) {
                        scrollToSection(pendingMode)
                    }
                } catch (e: Exception) {

                }
            }, {
                // Connectivity at the time of failure decides between the error state and the
                // offline state.
                if (context!!.isNetworkConnected()) {
                    load_layout.showErrorState()
                } else {
                    load_layout.showNoWifiState()
                }
                // On error code 1002 the sections cache in AppClient is cleared.
                if (it == 1002) {
                    AppClient.instance.clearSectionsCache()
                }
            })
    }

    /**
     * Returns whether every state view of load_layout is hidden, the same test loadData uses for
     * content being shown.
     */
    fun isLoading(): Boolean {
        return load_layout.isAllHidden()
    }

    fun scrollToSection(mode: String) {
        try {
            if (sections != null) {
                // Once sections are loaded, an unknown section key is ignored.
                if (sectionIndexMap.containsKey(mode)) {
                    val index = sectionIndexMap[mode]!!
                    view_pager.currentItem = index
                }
            } else {
                pendingMode = mode
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
