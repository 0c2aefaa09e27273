/*
 * Shows one home category's list of articles or videos. The category arrives as a HomeListBean
 * under the "homeListBean" extra, which start() writes. initViews sets mType and mArticles before
 * anything else, because initAdapter and firstLoadData branch on them. The bean's own postList is
 * shown first. Later pages come from getCategoryList when the user triggers load-more. page,
 * lastId and initialLoad are shared by the first load, the paging request and the retry button.
 * After each load they decide whether the footer allows more pages and what a retry repeats.
 */
package org.zalrivan.morningdew.home

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.setTopPadding
import com.github.alrabex.jetpack.arguments.ArgumentDelegate
import kotlinx.android.synthetic.main.activity_home_list.*
import network.subscribeResult as safeSubscribe
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.HomeListBean
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.delegate.create as global
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.getVideoListForArticles
import org.zalrivan.morningdew.home.adapter.ArticleListAdapter
import org.zalrivan.morningdew.home.adapter.VideoListAdapter
import org.zalrivan.morningdew.livechat.bindHomeChatModel
import org.zalrivan.morningdew.view.itemdecoration.GridSpacingDecoration
import org.lorsavan.livechat.ChatStore
import org.lorsavan.livechat.HomeChatContainer
import org.lorsavan.screenadapt.adapt.ScreenAdapt
import org.jetbrains.anko.startActivity
import ui.util.dpToPx
import ui.util.isNetworkConnected

/**
 * 首页列表子列表页
 */
class HomeListActivity : BaseActivity() {

    /**
     * Read from the "homeListBean" argument key, so callers must supply it under that exact key,
     * as start() does.
     */
    var mHomeListBean: HomeListBean by ArgumentDelegate(HomeListBean::class.java, null, this, "homeListBean", null)


    override fun getLayoutId() = 2131558428

    /**
     * mType is lateinit and only set in initViews, so this must not be called before initViews
     * runs.
     */
    override fun getScreenName(): String
        = mType

    companion object {
        /**
         * 入口
         */
        fun start(context: Context, homeListBean: HomeListBean) {
            context.startActivity<HomeListActivity>("homeListBean" to homeListBean)
        }
    }

    /**
     * Backed by a shared store under ImageCacheKeys.articleImageKey; only non-video pages in
     * loadData write it.
     */
    var mArticleImage: String by global(ImageCacheKeys.articleImageKey, "")

    /**
     * The next page to request; 0 means the server reported no further pages.
     */
    var page: Int = 0
    /**
     * Id of the first item in the latest batch, or -1 for an empty batch; sent as the last
     * argument of getCategoryList.
     */
    var lastId: Int = -1
    /**
     * Stays true until the first batch reaches the adapter; retry uses it to choose between the
     * first load and the next-page request.
     */
    var initialLoad = true

    lateinit var mArticles: List<Article>

    lateinit var mType: String

    override fun initViews() {
        rv_list.setTopPadding(dpToPx(96f))
        mArticles = mHomeListBean.postList
        findViewById<Toolbar>(R.id.toolbar).title = mHomeListBean.categoryTitle
        mCategory = mHomeListBean.category
        mType = mHomeListBean.type
        load_layout.showLoadingState()
        // Retry re-registers the chat observer and then repeats whichever load has not yet
        // succeeded.
        load_layout.setRetryClickListener {
            load_layout.showLoadingState()
            registerChatListener()
            if (initialLoad) {
                firstLoadData()
            } else {
                loadData()
            }
        }
        s_refresh_layout.setOnLoadMoreListener {
            loadData()
        }
        initAdapter()
        page = mHomeListBean.nextPage
        // A nextPage of 0 shows the no-more-data footer; any other value re-enables load-more.
        if (page == 0) {
            s_refresh_layout.finishLoadMoreWithNoMoreData()
        } else {
            s_refresh_layout.resetNoMoreData()
        }
        // For example, a postList with ids [42, 17] gives lastId 42.
        lastId = if (mArticles.isEmpty()) -1 else mArticles.first().id
        if (mType == ContentType.videoType || isPad()) {
            rv_list.layoutAnimation = null
        }
        registerChatListener()
        firstLoadData()
    }

    private fun registerChatListener() {
        // 聊天窗口模型
        ChatStore.instance.observe(this) { model ->
            val chatFloatBtn = findViewById<HomeChatContainer>(R.id.chat_float_btn)
            chatFloatBtn.bindHomeChatModel(model, "列表页")
        }
    }

    /**
     * Takes the bean's list without a request for articles; video type first resolves the articles
     * into videos asynchronously. An empty result shows the error state when online and the
     * no-wifi state when offline.
     */
    private fun firstLoadData() {
        // 初次加载
        if (mType == ContentType.videoType) {
            getVideoListForArticles(mArticles, this) {
                if (it.isEmpty()) {
                    if (isNetworkConnected) {
                        load_layout.showErrorState()
                    } else {
                        load_layout.showNoWifiState()
                    }
                } else {
                    load_layout.showContent()
                    initialLoad = false
                    mAdapter.submitList(it)
                }
            }
        } else {
            if (mArticles.isEmpty()) {
                if (isNetworkConnected) {
                    load_layout.showErrorState()
                } else {
                    load_layout.showNoWifiState()
                }
            } else {
                load_layout.showContent()
                initialLoad = false
                mAdapter.submitList(mArticles)
            }
        }
    }

    /**
     * Requests the page and lastId left by the previous load, with a fixed 0 as the third
     * argument, and disposes with this activity.
     */
    fun loadData() {
        AppClient.apiService.getCategoryList(
            mCategory,
            page,
            0,
            lastId
        ).autoDisposeWithDialog(this).safeSubscribe({
            try {
                // Both values are updated before the list is applied so the next load-more uses
                // them; for example, nextPage 3 with a first id of 88 makes the next request page
                // 3 with lastId 88.
                lastId = if (it.list.isEmpty()) -1 else it.list.first().id
                page = it.nextPage
                if (mType == ContentType.videoType) {
                    getVideoListForArticles(it.list, this) { videoList ->
                        if (videoList.isEmpty() && !mAdapter.hasItems()) {
                            load_layout.showErrorState()
                        } else {
                            applyArticles(videoList)
                        }
                    }
                } else {
                    mArticleImage = it.imageUrl
                    applyArticles(it.list)
                }
            } catch (e: Exception) {
                // An exception while handling a successful response is treated the same as a
                // failed request.
                updateLoadState()
            }
        }, { updateLoadState() })
    }

    /**
     * Shared end step of a successful page: reveal content, stop the load-more spinner, then set
     * the footer from the updated page.
     */
    private fun applyArticles(list: List<Article>) {
        if (!load_layout.isAllHidden()) {
            load_layout.showContent()
        }

        s_refresh_layout.finishLoadMore()
        // prependData appends, so each new page goes below the items already listed.
        mAdapter.prependData(list)
        if (page == 0) {
            s_refresh_layout.finishLoadMoreWithNoMoreData()
        } else {
            s_refresh_layout.resetNoMoreData()
        }
    }

    /**
     * Stops the spinner; a failure keeps the list visible if it has items, otherwise it shows the
     * error or no-wifi state.
     */
    private fun updateLoadState() {
        s_refresh_layout.finishLoadMore()
        if (!mAdapter.hasItems()) {
            if (isNetworkConnected) {
                load_layout.showErrorState()
            } else {
                load_layout.showNoWifiState()
            }
        } else {
            load_layout.showContent()
        }
    }

    /**
     * Config List and Adapter
     */
    lateinit var mAdapter: BaseListAdapter<Article>

    lateinit var mCategory: String

    /**
     * mType must be articleType or videoType, since mAdapter is assigned only in these branches.
     * Tablets get a 2-column grid with 8dp spacing for articles, or a 3-column grid with
     * ScreenAdapt span adjustment for videos.
     */
    protected open fun initAdapter() {
        when (mType) {
            ContentType.articleType -> {
                mAdapter = ArticleListAdapter()
                if (App.instance.isTablet()) {
                    rv_list.layoutManager = GridLayoutManager(this, 2)
                    rv_list.addItemDecoration(GridSpacingDecoration(dpToPx(8), false))
                }
            }
            ContentType.videoType -> {
                mAdapter = VideoListAdapter()
                if (App.instance.isTablet()) {
                    rv_list.layoutManager = GridLayoutManager(this, 3)
                    setScreenAdapt(ScreenAdapt().adaptSpanCount(rv_list, 3, 4))
                }
            }
        }
        rv_list.setAdapter(mAdapter)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every item so views reflect the new configuration.
        rv_list.adapter?.notifyDataSetChanged()
    }
}
