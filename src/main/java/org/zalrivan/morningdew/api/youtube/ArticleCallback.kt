/*
 * Observer base that converts a YouTube model with toArticles in onResult, hands a non-empty list
 * to onArticles and reports an empty list (with a fixed message) or any thrown exception's message
 * through onFailure.
 */
package org.zalrivan.morningdew.api.youtube

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.YoutubeVideoModel
import org.zalrivan.morningdew.ext.toArticles

abstract class ArticleCallback<T : YoutubeVideoModel> : BaseYoutubeObserver<T>() {

    abstract fun onArticles(articles: List<Article>)

    override fun onResult(youtubeVideoModel: T) {
        try {
            val articles = youtubeVideoModel.toArticles()
            if (articles.isNotEmpty()) {
                onArticles(articles)
            } else {
                onFailure("未知错误")
            }
        } catch (e: Exception) {
            onFailure(e.message)
        }
    }
}
