/*
 * Shows an article in a web view with an embedded video player and, when enabled, a list of
 * recommended articles beneath it. initViews marks the article as article content and builds the
 * player helper, which back presses and, on tablets, orientation changes are then sent to.
 * onContentReady fills the recommendation list only the first time it finds the list populated.
 * start checks beforehand whether the article can be shown offline.
 */
package org.zalrivan.morningdew.home

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.zalrivan.morningdew.R
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.base.WebViewPlayerHelper
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.ext.showContextToast
import org.zalrivan.morningdew.home.adapter.ArticleRecommendAdapter
import org.jetbrains.anko.internals.AnkoInternals
import ui.util.isNetworkConnected

@e1.b_2
class ArticleDetailActivity : BaseRecommendWebViewActivity() {
    private lateinit var webViewPlayerHelper: WebViewPlayerHelper

    override fun initViews() {
        super.initViews()
        article.type = ContentType.articleType
        val view = webView
        val vpc = findViewById<FrameLayout>(R.id.video_view_container)
        webViewPlayerHelper = WebViewPlayerHelper(this, view, vpc)

        if (isPad()) {
            setOnOrientationChangedListener {
                webViewPlayerHelper.updatePlayback(it)
            }
        }
    }

    override fun onBackPressed() {
        // The player helper handles back first, and the activity closes normally only when the
        // helper returns false.
        if (!webViewPlayerHelper.handleBack()) {
            super.onBackPressed()
        }
    }

    override fun onContentReady() {
        if (!isRecommendEnabled()) return
        val rvRecommend = findViewById<RecyclerView>(R.id.rv_recommend)
        // An adapter that is already set means the list was filled earlier, so repeat calls add
        // nothing; a null or empty list keeps the heading and list hidden.
        if (rvRecommend.adapter == null) {
            val recommendList = recommendList ?: return
            if (recommendList.isEmpty()) return

            findViewById<TextView>(R.id.tv_recommend).visibility = View.VISIBLE
            rvRecommend.visibility = View.VISIBLE
            rvRecommend.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            rvRecommend.adapter = ArticleRecommendAdapter()
            val adapter = rvRecommend.adapter as ArticleRecommendAdapter
            adapter.prependData(recommendList)
        }
    }

    companion object {
        fun start(context: Context, article: Article) {
            // Opening is refused only when all three hold: no network, no inline content and no
            // cached copy.
            if (!isNetworkConnected(context) && article.content.isNullOrEmpty() && !AppClient.instance.isArticleCached(article.id)) {
                showContextToast(context, R.string.pls_connect_network_and_retry)
                return
            }
            // The article is passed under the extra key "article".
            AnkoInternals.internalStartActivity(context, ArticleDetailActivity::class.java, arrayOf("article" to article))
        }
    }
}
