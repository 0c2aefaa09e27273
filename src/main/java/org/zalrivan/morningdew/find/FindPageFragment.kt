/*
 * Loads one section of a discovery screen, chosen by a mode string, and shows it either as a paged
 * scripture list or as a list of category sections. fetchData requests the whole section, and in
 * scripture mode it stores the category, page and last article id that loadMoreData sends to fetch
 * later pages. Both requests share one disposable, so starting either one disposes any request
 * still in flight. The layout depends on device and orientation: initView sets it up, and
 * onConfigurationChanged runs updateGridLayout again. setMenuVisibility reloads the section when
 * it becomes visible again after enough time has passed.
 */
package org.zalrivan.morningdew.find

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ScreenUtils
import com.github.alrabex.jetpack.arguments.ArgumentDelegate
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_find_page.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.LazyLoadFragment
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.config.Timeouts
import org.zalrivan.morningdew.delegate.create as preference
import org.zalrivan.morningdew.ext.autoDisposeWithDialogDefault
import org.zalrivan.morningdew.ext.getVideoList
import org.zalrivan.morningdew.find.adapter.FindAdapter
import org.zalrivan.morningdew.home.adapter.ScriptureListAdapter
import org.zalrivan.morningdew.util.ScreenSizeUtil
import org.zalrivan.morningdew.view.itemdecoration.GridSpacingDecoration
import network.subscribeResult
import ui.util.dpToPx
import ui.util.isNetworkConnected

class FindPageFragment : LazyLoadFragment() {
    companion object {
        /**
         * The mode is stored under the "mode" key, which mMode reads through ArgumentDelegate.
         * initView treats any mode starting with "scripture-" as scripture mode.
         */
        fun newInstance(mode: String): FindPageFragment {
            val fragment = FindPageFragment()
            fragment.arguments = Bundle().apply { putString("mode", mode) }
            return fragment
        }
    }

    private val mMode: String by ArgumentDelegate<String>(String::class.java, null, this, "mode", null)
    /**
     * Backed by a preference, and overwritten with imageUrl by every successful feed or page
     * response.
     */
    private var mArticleImage: String by preference(ImageCacheKeys.API_IMAGE_URL, "")
    private var disposable: Disposable? = null
    private var isScripture = false
    /**
     * Holds the next page number from the server, where 0 means there is no more data.
     */
    private var page: Int = 1
    /**
     * Set to -1 when no article has loaded yet or the first page came back empty.
     */
    private var lastArticleId = -1
    private var category: String = ""
    private var gridDecoration: GridSpacingDecoration? = null

    /**
     * Acts only on tablets in scripture mode. In landscape it uses two columns with spacing, and
     * in portrait one column without the decoration, but two columns also need
     * ScreenSizeUtil.isTablet to agree.
     */
    private fun updateGridLayout() {
        // 确保为平板设备
        if (App.instance.isTablet() && isScripture) {
            gridDecoration?.let {
                if (ScreenUtils.isPortrait()) {
                    rv_list.removeItemDecoration(it)
                } else {
                    // Rotating to landscape more than once would otherwise add the same decoration
                    // twice.
                    if (rv_list.itemDecorationCount == 0) {
                        rv_list.addItemDecoration(it)
                    }
                }
            }
            val spanCount = if (ScreenSizeUtil.isTablet() && ScreenUtils.isLandscape()) 2 else 1
            rv_list.let {
                // An existing GridLayoutManager is kept and only its span count is changed.
                if (it.layoutManager !is GridLayoutManager) {
                    it.layoutManager = GridLayoutManager(context, spanCount)
                } else {
                    (it.layoutManager as GridLayoutManager).spanCount = spanCount
                }
            }
        }
    }

    /**
     * Sends the category, page and lastArticleId stored by the last response, so it depends on
     * fetchData having run first.
     */
    private fun loadMoreData() {
        disposable?.dispose()
        AppClient.apiService
            .getCategoryList(category, page, 0, lastArticleId)
            .doOnSubscribe { disposable = it }
            .autoDisposeWithDialogDefault(this)
            .subscribeResult({
                mArticleImage = it.imageUrl
                (rv_list.adapter as ScriptureListAdapter).prependData(it.list)
                // An empty page keeps the previous lastArticleId.
                it.list.lastOrNull()?.let { last -> lastArticleId = last.id }
                s_refresh_layout.finishLoadMore()
                page = it.nextPage
                // Resetting the no-more-data state lets the footer accept another load after an
                // earlier end.
                if (page == 0) s_refresh_layout.finishLoadMoreWithNoMoreData()
                else s_refresh_layout.resetNoMoreData()
            }, {
                // Page and lastArticleId stay unchanged, so the next load-more asks for the same
                // page again.
                s_refresh_layout.finishLoadMore()
            })
    }


    private var lastFetchTime: Long = 0L
    override fun fetchData() {
        val fragment = parentFragment as FindFragment
        // Returns early unless the parent FindFragment reports it is loading. The cast throws if
        // the parent is of any other type.
        if(!fragment.isLoading()) return
        disposable?.dispose()
        AppClient.apiService
            .getSectionFeed(mMode)
            .doOnSubscribe { disposable = it }
            .autoDisposeWithDialogDefault(this)
            .subscribeResult({
                mArticleImage = it.imageUrl
                // Scripture mode reads only the first section of the response.
                if (isScripture) {
                    if (it.list[0].postList.isNotEmpty()) load_layout.showContent() else load_layout.showEmpty()
                    // The adapter is created on the first success and reused on later fetches.
                    if (rv_list.adapter == null) {
                        rv_list.adapter = ScriptureListAdapter(0)
                    }
                    (rv_list.adapter as ScriptureListAdapter).submitList(it.list[0].postList)
                    category = it.list[0].category
                    lastArticleId = it.list[0].postList.lastOrNull()?.id ?: -1
                    s_refresh_layout.finishLoadMore()
                    page = it.list[0].nextPage
                    if (page == 0) s_refresh_layout.finishLoadMoreWithNoMoreData()
                    else s_refresh_layout.resetNoMoreData()
                } else {
                    // Other modes map each category to its posts and hand the map to getVideoList.
                    // Sections that come back null or empty are removed. Because associate keeps
                    // the last value for a repeated key, duplicate categories end up with the same
                    // list.
                    val list = it.list.toMutableList()
                    list.associate { bean -> bean.category to bean.postList }
                        .getVideoList(this) { map ->
                            val iterator = list.iterator()
                            while (iterator.hasNext()) {
                                val bean = iterator.next()
                                bean.postList = map.getValue(bean.category)
                                if (bean.postList.isNullOrEmpty()) {
                                    iterator.remove()
                                }
                            }
                            if (list.isNotEmpty()) {
                                load_layout.showContent()
                            } else {
                                load_layout.showEmpty()
                            }
                            if (rv_list.adapter == null) {
                                rv_list.adapter = FindAdapter(list)
                            } else {
                                (rv_list.adapter as FindAdapter).setData(list)
                            }
                        }
                }
                // Set when the feed arrives, before the getVideoList callback finishes.
                lastFetchTime = System.currentTimeMillis()
            }, {
                s_refresh_layout.finishLoadMore()
                load_layout.showError()
                // On error code 1002 the cached feed for this mode is cleared.
                if(it==1002) {
                    AppClient.instance.clearSectionFeedCache(mMode)
                }
            })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_find_page
    }

    /**
     * Reloads only when the page becomes visible after creation and its first load, and only if
     * more than Timeouts.retryDelayMillis has passed since the last success. When lastFetchTime is
     * still 0, any current time passes this check.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        visibleToUser = menuVisible
        if (visibleToUser && created && dataLoaded) {
            val now = System.currentTimeMillis()
            if((now - lastFetchTime) > Timeouts.retryDelayMillis) {
                // Guards the call in case the view is not there yet.
                if (load_layout != null) {
                    fetchData()
                }
            }
        }
        super.setMenuVisibility(menuVisible)
    }

    override fun shouldReportVisibility(): Boolean {
        return false
    }

    override fun initView() {
        // Must be set before anything below, because updateGridLayout and fetchData both branch on
        // it.
        isScripture = mMode.startsWith("scripture-")
        load_layout.showLoading()
        // A retry tap does nothing while there is no network.
        load_layout.setRetryClickListener {
            val context = context!!
            if (isNetworkConnected(context)) {
                load_layout.showLoading()
                fetchData()
            }
        }
        if (isScripture) {
            if (App.instance.isTablet()) {
                // Tablets get 16dp horizontal and 12dp vertical padding plus an 8dp grid spacing,
                // while phones get 8dp padding on all sides.
                val py = requireContext().dpToPx(12)
                val px = requireContext().dpToPx(16)
                rv_list.setPadding(px, py, px, py)
                gridDecoration = GridSpacingDecoration(requireContext().dpToPx(8), false)
                updateGridLayout()
            } else {
                rv_list.apply {
                    val p = requireContext().dpToPx(8)
                    setPadding(p, p, p, p)
                }
            }
            s_refresh_layout.setOnLoadMoreListener { loadMoreData() }
        } else {
            // Category sections use a plain linear list, and load-more is turned off because only
            // scripture mode pages.
            rv_list.layoutManager = MyLinearLayoutManager(requireContext())
            s_refresh_layout.setEnableLoadMore(false)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updateGridLayout()

        // Declared nullable because the view may not exist when the configuration changes.
        val rvList: RecyclerView? = rv_list
        if (rvList != null) {
            // Rebinds every item so it lays out again for the new orientation.
            rvList.adapter?.notifyDataSetChanged()
        }
    }

    class MyLinearLayoutManager : LinearLayoutManager {
        constructor(context: Context) : super(context)

        constructor(
            context: Context,
            attrs: AttributeSet,
            defStyleAttr: Int,
            defStyleRes: Int
        ) : super(context, attrs, defStyleAttr, defStyleRes)

        /**
         * Returning true reports the request as handled without scrolling, so a child gaining
         * focus does not move the list.
         */
        override fun requestChildRectangleOnScreen(
            parent: RecyclerView,
            child: View,
            rect: Rect,
            immediate: Boolean,
            focusedChildVisible: Boolean
        ): Boolean {
            // 子view获得焦点时禁止RecyclerView自动滚动
            return true
        }
    }
}
