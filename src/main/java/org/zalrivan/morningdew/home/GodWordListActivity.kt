/*
 * Shows a paged list of articles for a category title passed in the launch intent, and opens a
 * tapped item's text in GodWordDetailFragment. Paging state lives in nextPage and lastId: loadData
 * sends both, and onMsgListSuccess updates them from each response, so every load-more request
 * continues after the last received post. initViews assigns mAdapter before its first loadData
 * call, which the result callbacks need. A chat float button follows ChatStore through
 * observeChat.
 */
package org.zalrivan.morningdew.home

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.github.alrabex.jetpack.arguments.ArgumentDelegate
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import org.zalrivan.morningdew.util.IntentHelper.startActivity as launchActivity
import network.subscribeResult
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.GodWordListModel
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.base.BaseActivity
import org.zalrivan.morningdew.base.BaseListAdapter
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.home.adapter.GodWordListAdapter
import org.zalrivan.morningdew.livechat.bindHomeChatModel
import org.zalrivan.morningdew.view.LoadingLayout
import org.lorsavan.livechat.ChatModel
import org.lorsavan.livechat.ChatStore
import org.lorsavan.livechat.HomeChatContainer
import ui.util.dpToPx

class GodWordListActivity : BaseActivity() {
    companion object Launcher {
        /**
         * Passes the title under "categoryTitle", the same key that the delegate on categoryTitle
         * is given.
         */
        fun startActivity(context: Context, categoryTitle: String) {
            launchActivity(
                context, GodWordListActivity::class.java,
                arrayOf("categoryTitle" to categoryTitle)
            )
        }
    }

    private var categoryTitle: String by ArgumentDelegate(String::class.java, null, this, "categoryTitle", "")
    lateinit var mAdapter: BaseListAdapter<Article>
    /**
     * The first request asks for page 1, and each response's nextPage replaces this value; 0 marks
     * the end.
     */
    private var nextPage: Int = 1
    /**
     * Until a page arrives this is -1; afterwards it holds the id of the last post of the most
     * recent page.
     */
    private var lastId: Int = -1

    private fun observeChat() {
        ChatStore.instance.observe(this) {
            showChatFloatButton(it)
        }
    }

    private fun loadData() {
        AppClient.apiService.godWordList(nextPage, lastId).autoDisposeWithDialog(this)
            .subscribeResult(::onMsgListSuccess, ::onMsgListError)
    }

    private fun onMsgListSuccess(result: GodWordListModel) {
        // An empty postList leaves lastId as it was, so the next request repeats the same cursor.
        result.postList.lastOrNull()?.let { lastId = it.id }
        mAdapter.prependData(result.postList)
        // After the merge, the content view is shown only if the adapter holds rows; an empty
        // first response ends in the error state instead of a blank list.
        if (mAdapter.hasItems()) {
            if (!findViewById<LoadingLayout>(R.id.load_layout).isAllHidden) {
                findViewById<LoadingLayout>(R.id.load_layout).showContent()
            }
        } else {
            findViewById<LoadingLayout>(R.id.load_layout).showErrorState()
        }
        nextPage = result.nextPage
        // The pull-up spinner is stopped on every success, before the no-more-data state is
        // decided.
        findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).finishLoadMore()
        // a next page of 0 means there is nothing more to load
        if (nextPage == 0) {
            findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).finishLoadMoreWithNoMoreData()
        } else {
            // A page that reports more data re-enables load-more after an earlier end.
            findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).resetNoMoreData()
        }
    }

    /**
     * Failure gets the same finishLoadMore() call as success, and the paging state is left unchanged, so the
     * next pull repeats the same request.
     */
    private fun onMsgListError(code: Int) {
        findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).finishLoadMore()
        if (!mAdapter.hasItems()) {
            findViewById<LoadingLayout>(R.id.load_layout).showNetworkState()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_god_word_list
    }

    override fun initViews() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            title = categoryTitle
        }
        // Example: on a tablet the list gets 8dp on top and 88 + 8 = 96dp at the bottom; elsewhere
        // it gets 0 on top and 88dp at the bottom.
        val dp = if (App.instance.isTablet()) {
            dpToPx(8)
        } else {
            0
        }
        findViewById<RecyclerView>(R.id.rv_list)
            .setPadding(0, dp, 0, dpToPx(88f) + dp)
        // The click callback receives the item's text and opens it as a dialog fragment.
        mAdapter = GodWordListAdapter {
            GodWordDetailFragment.newInstance(it).showDialog(supportFragmentManager)
        }
        findViewById<RecyclerView>(R.id.rv_list).adapter = mAdapter
        findViewById<LoadingLayout>(R.id.load_layout).showLoadingState()
        // Retry reuses the unchanged nextPage and lastId, so it repeats the request that failed.
        findViewById<LoadingLayout>(R.id.load_layout).setRetryClickListener {
            findViewById<LoadingLayout>(R.id.load_layout).showLoadingState()
            observeChat()
            loadData()
        }
        // Each pull-up sends the current nextPage and lastId.
        findViewById<SmartRefreshLayout>(R.id.s_refresh_layout).setOnLoadMoreListener {
            loadData()
        }
        observeChat()
        loadData()
    }

    private fun showChatFloatButton(chatModel: ChatModel) {
        findViewById<HomeChatContainer>(R.id.chat_float_btn)
            .bindHomeChatModel(chatModel, "列表页")
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinding every row lets the rows pick up the new configuration.
        findViewById<RecyclerView>(R.id.rv_list).adapter?.notifyDataSetChanged()
    }
}
