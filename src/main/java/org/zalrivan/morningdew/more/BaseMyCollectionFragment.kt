/*
 * Shared base for lazily loaded tabs that show saved items from a view model owned by the parent
 * fragment. initView shows the loading state, hooks the parent's refresh-finished flag to
 * fetchData, and lets the subclass put its adapter in mAdapter. prepareFetchData loads only once
 * the tab is visible, created and the parent's refresh is done. Subclasses pass lists to
 * submitArticles, which drops untitled entries and switches the LoadingLayout between content and
 * error states.
 */
package org.zalrivan.morningdew.more

import android.content.res.Configuration
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.LazyLoadFragment
import org.zalrivan.morningdew.more.adapter.BaseMyCollectionAdapter
import org.zalrivan.morningdew.more.datasource.MyCollectionViewModel
import org.zalrivan.morningdew.view.LoadingLayout

abstract class BaseMyCollectionFragment : LazyLoadFragment(){

    private var viewModel: MyCollectionViewModel? = null

    protected lateinit var mAdapter: BaseMyCollectionAdapter

    var cachedViews = mutableMapOf<Int, View>()

    /**
     * Stores the first non-null findViewById result for each id. A lookup before the view exists
     * caches nothing, so a later call tries again.
     */
    open fun findCachedView(viewId: Int): View? {
        val cachedView = cachedViews[viewId]
        return if (cachedView == null) {
            val view = view?.findViewById<View>(viewId)
            view?.let { cachedViews.put(viewId, it) }
            view
        } else {
            cachedView
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

        clearCache()
    }

    open fun clearCache() {
        cachedViews.clear()
    }

    override fun getLayoutId(): Int {
        return 2131558512
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // 重绘UI
        (findCachedView(R.id.rv_list) as RecyclerView?)?.adapter?.apply {
            notifyDataSetChanged()
        }
    }

    override fun initView() {
        (findCachedView(R.id.load_layout) as LoadingLayout).showLoadingState()
        // Each true value runs fetchData again, so this tab reloads whenever the shared refresh
        // completes.
        getViewModel()?.getRefreshFinish()?.observe(this) {
            if (it) {
                fetchData()
            }
        }

        setupAdapter()
    }

    /**
     * The view model is scoped to the parent fragment, so sibling tabs share one instance. With no
     * parent this returns null and tries again on the next call.
     */
    protected fun getViewModel(): MyCollectionViewModel? {
        if (viewModel == null) {
            val pFragment = parentFragment
            if (pFragment != null) {
                viewModel = ViewModelProviders.of(pFragment).get(MyCollectionViewModel::class.java)
            }
        }
        return viewModel
    }

    protected abstract fun setupAdapter()

    /**
     * When shown, the list scrolls to the top and is emptied until fresh data arrives. When
     * hidden, the loading state comes back.
     */
    open fun onVisibleChanged(isVisible: Boolean) {
        if (isVisible) {
            (findCachedView(R.id.rv_list) as RecyclerView?)?.scrollToPosition(0)
            if ((findCachedView(R.id.rv_list) as RecyclerView?)?.adapter != null) {
                ((findCachedView(R.id.rv_list) as RecyclerView).adapter as BaseMyCollectionAdapter).submitList(emptyList())
            }
        } else {
            (findCachedView(R.id.load_layout) as LoadingLayout?)?.apply {
                showLoadingState()
            }
        }
    }

    open fun submitArticles(articles: List<Article>?) {
        var list = articles
        // A null input stays null and reaches submitList as it is.
        list = list?.filter {
            !it.title.isNullOrEmpty()
        }
        mAdapter.submitList(list)
        updateEmptyState()
    }

    protected fun setEmptyText(resId: Int) {
        (findCachedView(R.id.load_layout) as LoadingLayout).findViewById<TextView>(R.id.tv_empty).setText(resId)
    }

    /**
     * Uses the adapter's dataList: with items, content is shown unless all panels are hidden; with
     * none, showErrorState runs unless the error panel is already visible.
     */
    open fun updateEmptyState() {
        if (mAdapter.dataList.isNotEmpty()) {
            if (!(findCachedView(R.id.load_layout) as LoadingLayout).isAllHidden) {
                (findCachedView(R.id.load_layout) as LoadingLayout).showContent()
            }
        } else {
            if (!(findCachedView(R.id.load_layout) as LoadingLayout).isErrorVisible) {
                (findCachedView(R.id.load_layout) as LoadingLayout).showErrorState()
            }
        }
    }

    override fun prepareFetchData(forceUpdate: Boolean): Boolean {
        // For example, visible and created with dataLoaded false loads once, and later calls
        // return false unless forceUpdate is set. If the refresh hasn't finished, dataLoaded stays
        // false so a later call can still load.
        return if (visibleToUser && created && (!dataLoaded || forceUpdate)) {
            if (getViewModel()?.getRefreshFinish()?.value == true) {
                dataLoaded = true
                fetchData()
                true
            } else {
                false
            }
        } else {
            false
        }
    }

}
