/*
 * Shows paged search results for one content type, which setType must set before any load runs.
 * search clears the list and requests page 1 for a new keyword, and the load-more and retry
 * controls request further pages through the same loadData. Each response replaces nextPage, and
 * showList reads a nextPage of 0 as the end of results. Video results first pass through
 * getVideoListForArticles before they are shown. A failed load changes load_layout only while the
 * list is still empty.
 */
package org.zalrivan.morningdew.find

import android.content.res.Configuration
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.android.synthetic.main.fragment_find_search.*
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.CategoryListModel
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseFragment
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.getVideoListForArticles
import org.zalrivan.morningdew.ext.runOnMainThread
import org.zalrivan.morningdew.home.adapter.ArticleListAdapter
import org.zalrivan.morningdew.view.itemdecoration.GridSpacingDecoration
import network.subscribeResult as justSubscribeWithApiResult
import ui.util.dpToPx
import ui.util.isNetworkConnected

open class FindSearchFragment : BaseFragment() {

    private val adapter: ArticleListAdapter by lazy { ArticleListAdapter() }
    /**
     * This is lateinit, so calling loadData before setType throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var type: String
    /**
     * Starts at 1 and is reset to 1 by search. After each load it takes the value from the
     * response.
     */
    private var nextPage = 1
    private var keyword = ""
    var mArticleImage: String by PreferencesDelegateFactory.create(ImageCacheKeys.articleImageKey, "")

    override val layoutId: Int get() {
        return R.layout.fragment_find_search
    }

    override fun initData() {
    }

    override fun initView() {
        s_refresh_layout.setOnLoadMoreListener {
            loadData()
        }
        // The listener reacts only to clicks whose view id is btn_retry.
        load_layout.setRetryClickListener {
            if (it.id == R.id.btn_retry) {
                load_layout.showLoadingState()
                loadData()
            }
        }

        rv_list.setAdapter(adapter)

        // On tablets the list uses a two-column grid with 8dp spacing. Other devices keep the
        // layout manager the view already has.
        if (App.getInstance().isTablet) {
            rv_list.setLayoutManager(GridLayoutManager(context, 2))
            rv_list.addItemDecoration(GridSpacingDecoration(dpToPx(8), false))
        }
    }

    private fun loadData() {
        AppClient.apiService
            .getFindSearch(keyword, type, nextPage)
            .doFinally {
                // This is marshalled to the main thread and null-safe, since the view may be gone
                // by the time the request ends.
                runOnMainThread {
                    s_refresh_layout?.finishLoadMore()
                }
            }
            .autoDisposeWithDialog(this)
            .justSubscribeWithApiResult(
                onNext = { result: CategoryListModel ->
                    nextPage = result.nextPage

                    result.imageUrl?.let {
                        if (it.isNotEmpty())
                            this.mArticleImage = it
                    }

                    if (type == ContentType.videoType) {
                        getVideoListForArticles(result.list, this) {
                            // The error state is shown only when this page has no videos and
                            // nothing is on screen yet. An empty page that follows earlier results
                            // still goes through showList, which updates the no-more-data state.
                            if (it.isEmpty() && !adapter.hasItems()) {
                                load_layout?.showErrorState()
                            } else {
                                showList(it)
                            }
                        }
                    } else {
                        showList(result.list)
                    }
                }, onError = {
                    if (!adapter.hasItems()) {
                        val ctx = context
                        if (ctx != null && isNetworkConnected(ctx)) {
                            load_layout?.showErrorState()
                        } else {
                            load_layout?.showNoWifiState()
                        }
                    }
                }
            )
    }

    private fun showList(pageData: List<Article>) {
        load_layout?.let {
            if (!it.isAllHidden()) {
                load_layout?.showContent()
            }
        }

        adapter.prependData(pageData)
        // A nextPage of 0 stops further load-more. Any other value clears the no-more-data flag
        // left by a previous search.
        if (nextPage == 0) {
            s_refresh_layout?.finishLoadMoreWithNoMoreData()
        } else {
            s_refresh_layout?.resetNoMoreData()
        }
    }

    open fun search(query: String) {
        // The comparison ignores case, so searching "Tea" after "tea" does nothing. This is also
        // why switching tabs only reloads a fragment whose keyword differs.
        if (query.isEmpty() || keyword.equals(query, true)) return

        keyword = query
        nextPage = 1
        load_layout?.showLoadingState()
        // The query, paging, scroll position and list are reset before loadData runs, so page 1 of
        // the new keyword does not mix with the old results.
        rv_list?.scrollY = 0
        adapter.submitList(emptyList<Article>())
        adapter.notifyDataSetChanged()
        loadData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The adapter rebinds every row after a configuration change.
        rv_list.adapter?.notifyDataSetChanged()
    }

    open fun setType(type: String) {
        this.type = type
    }
}
