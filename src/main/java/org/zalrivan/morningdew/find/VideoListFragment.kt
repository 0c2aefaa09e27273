/*
 * Shows a list of videos for one sub-category that arrives as a parcelable fragment argument.
 * initView reads the category, the page cursor and a first batch of articles from that argument,
 * then wires up the loading layout, the load-more listener and the adapter. fetchData turns that
 * first batch into videos without a network call. Each load-more request then asks the API for the
 * next page using nextPage and lastArticleId, and stores both cursors again from the response.
 * fetchData and loadMore use mCategory, mArticles and mAdapter, which only initView assigns, so
 * initView must run before either of them.
 */
package org.zalrivan.morningdew.find

import android.content.res.Configuration
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.alrabex.jetpack.arguments.ArgumentDelegate
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import network.subscribeResult
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.SubCategoryBean
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.LazyLoadFragment
import org.zalrivan.morningdew.ext.autoDisposeWithDialogDefault
import org.zalrivan.morningdew.ext.getVideoListForArticles
import org.zalrivan.morningdew.ext.runOnMainThread
import org.zalrivan.morningdew.home.adapter.VideoListAdapter
import org.zalrivan.morningdew.view.LoadingLayout
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import ui.util.isNetworkConnected
import com.scwang.smart.refresh.layout.api.RefreshLayout

class VideoListFragment : LazyLoadFragment() {

    var onDataLoaded: (() -> Unit)? = null

    /**
     * Reads the argument under the same key that newInstance writes, so the two strings must stay
     * equal.
     */
    private val mSubCategoryBean: SubCategoryBean by ArgumentDelegate<SubCategoryBean>(SubCategoryBean::class.java, null, this, "subCategoryBean", null)
    private lateinit var mCategory: String
    private var nextPage: Int = 1
    /**
     * Cursor sent with each page request, holding the id of the last article received, or -1 when
     * there were none.
     */
    private var lastArticleId: Int = -1
    /**
     * Stays true until fetchData shows a non-empty list, and tells the retry button whether to
     * redo the first batch or to request another page.
     */
    private var firstLoad = true
    private lateinit var mArticles: List<Article>
    private lateinit var mAdapter: VideoListAdapter

    private fun onRefresh(refreshLayout: RefreshLayout) {
        loadMore()
    }

    /**
     * Error path for loadMore: it stops the load-more spinner, then shows the error or no-network
     * state only when the adapter is empty, so items already shown stay visible.
     */
    private fun updateLoadState() {
        requireView().findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).finishLoadMore()
        if (!mAdapter.hasItems()) {
            if (context!!.isNetworkConnected()) {
                requireView().findViewById<LoadingLayout>(R.id.load_layout).showErrorState()
            } else {
                requireView().findViewById<LoadingLayout>(R.id.load_layout).showNoWifiState()
            }
        } else {
            requireView().findViewById<LoadingLayout>(R.id.load_layout).showContent()
        }
    }

    /**
     * Each fetched page is appended, so older items appear below the ones already shown. Any
     * failure lands in updateLoadState, which keeps existing items visible.
     */
    private fun loadMore() {
        AppClient.apiService
            .getCategoryList(mCategory, nextPage, 1, lastArticleId)
            .doFinally { onFetchFinished() }
            .autoDisposeWithDialogDefault(this)
            .subscribeResult({ result ->
                lastArticleId =
                    if (result.list.isEmpty()) -1
                    else result.list.last().id

                result.list.getVideoListForArticles(this) { list ->
                    requireView().findViewById<LoadingLayout>(R.id.load_layout).also {
                        // The error state appears only when this page is empty and nothing is
                        // shown yet; an empty page on top of existing items leaves them as they
                        // are.
                        if (list.isEmpty() && !mAdapter.hasItems()) {
                            it.showErrorState()
                        } else {
                            if (!it.isAllHidden()) {
                                it.showContent()
                                // The callback fires only when isAllHidden() is false, but the
                                // items are appended either way.
                                onDataLoaded?.invoke()
                            }
                            mAdapter.prependData(list)
                        }
                    }

                    // A nextPage of 0 from the server marks the last page and turns off further
                    // load-more; any other value, such as 3, re-enables it and becomes the page
                    // number of the next request.
                    nextPage = result.nextPage
                    requireView().findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).also {
                        if (nextPage == 0) {
                            it.finishLoadMoreWithNoMoreData()
                        } else {
                            it.resetNoMoreData()
                        }
                    }
                }
            }, {
                updateLoadState()
            })
    }

    /**
     * Runs through doFinally after both success and error, and posts to the main thread so the
     * layout is touched there whichever thread ends the stream.
     */
    private fun onFetchFinished() {
        runOnMainThread {
            requireView().findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).finishLoadMore()
        }
    }

    /**
     * Builds the list from the articles that came with the argument, not from the network; an
     * empty result shows error or no-network depending on connectivity.
     */
    override fun fetchData() {
        mArticles
            .getVideoListForArticles(this) { list->
                if (list.isEmpty()) {
                    if (context!!.isNetworkConnected()) {
                        requireView().findViewById<LoadingLayout>(R.id.load_layout).showErrorState()
                    } else {
                        requireView().findViewById<LoadingLayout>(R.id.load_layout).showNoWifiState()
                    }
                } else {
                    requireView().findViewById<LoadingLayout>(R.id.load_layout).showContent()
                    firstLoad = false
                    mAdapter.submitList(list)
                    onDataLoaded?.invoke()
                }
            }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_video_list
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every visible row so item views are laid out again for the new configuration.
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter?.notifyDataSetChanged()
    }

    override fun initView() {
        mCategory = mSubCategoryBean.category
        nextPage = mSubCategoryBean.nextPage
        // A nextPage of 0 in the argument means the first batch is already the last page, so
        // load-more starts disabled.
        if (nextPage == 0) {
            requireView().findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).resetNoMoreData()
        }

        requireView().findViewById<LoadingLayout>(R.id.load_layout).showLoadingState()
        // Retry shows the loading state again and repeats whichever step last failed, as chosen by
        // firstLoad.
        requireView().findViewById<LoadingLayout>(R.id.load_layout).setRetryClickListener {
            requireView().findViewById<LoadingLayout>(R.id.load_layout).showLoadingState()
            if (firstLoad) {
                fetchData()
            } else {
                loadMore()
            }
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).setOnLoadMoreListener {
            onRefresh(it)
        }

        mAdapter = VideoListAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_list).also {
            it.adapter = mAdapter

            mArticles = mSubCategoryBean.list
            lastArticleId = if (mArticles.isEmpty()) -1 else mArticles.last().id

            // On tablets the list becomes a three-column grid, and ScreenAdapt is given the
            // RecyclerView to adjust its span count.
            if (App.getInstance().isTablet) {
                it.layoutManager = GridLayoutManager(context, 3)
                screenAdapt = ScreenAdapt().adaptSpanCount(it, 3, 4)
            }
        }
    }

    companion object {
        /**
         * Stores the bean under "subCategoryBean" so the delegate on mSubCategoryBean can read it
         * back.
         */
        fun newInstance(subCategoryBean: SubCategoryBean) = VideoListFragment().apply {
            arguments = Bundle().apply {
                putParcelable("subCategoryBean", subCategoryBean)
            }
        }
    }
}
