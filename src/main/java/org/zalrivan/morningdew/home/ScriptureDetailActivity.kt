/*
 * Scripture detail screen built on BaseRecommendWebViewActivity. start() opens it only when the
 * article can be shown, and initViews tags the article as scripture. Once content is ready,
 * recommendations are listed in a vertical list.
 */
package org.zalrivan.morningdew.home

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.activity_recommend_web_view.*
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.ext.showContextToast
import org.zalrivan.morningdew.home.adapter.ScriptureListAdapter
import org.jetbrains.anko.startActivity
import ui.util.isNetworkConnected

/**
 * 经文详情页
 */
class ScriptureDetailActivity : BaseRecommendWebViewActivity() {

    override fun onContentReady() {
        // The adapter null check keeps repeated calls from rebuilding the list; nothing is shown
        // when recommendList is null or empty.
        if (!isRecommendEnabled()) return
        if (rv_recommend.adapter == null && recommendList != null && recommendList!!.isNotEmpty()) {
            tv_recommend.visibility = View.VISIBLE
            rv_recommend.visibility = View.VISIBLE
            rv_recommend.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            rv_recommend.setAdapter(ScriptureListAdapter(1))
            (rv_recommend.adapter as ScriptureListAdapter).prependData(recommendList!!)
        }
    }

    override fun initViews() {
        super.initViews()
        // Forces scriptureType whatever type the passed article carried.
        article.type = ContentType.scriptureType
    }

    companion object {
        /**
         * 入口
         */
        fun start(context: Context, article: Article) {
            // Opens when online, when the article already carries non-empty content (null content
            // counts as length 0), or when it is cached by id; otherwise only a toast is shown.
            if (context.isNetworkConnected || (article.content?.length ?: 0) > 0 || AppClient.instance.isArticleCached(article.id)) {
                context.startActivity<ScriptureDetailActivity>("article" to article)
            } else {
                context.showContextToast(2131886122)
            }
        }
    }

}
