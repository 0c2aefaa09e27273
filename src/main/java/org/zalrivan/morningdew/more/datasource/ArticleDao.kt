/*
 * Declares the article store used by collection sync: bulk save and clear, status updates,
 * LiveData queries by type or id in a language, and lists of deleted, unsynced and to-upload
 * articles.
 */
package org.zalrivan.morningdew.more.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.util.LocaleUtil

interface ArticleDao {

    /**
     * Keeps the Java signature as List<Article> rather than a wildcard list.
     */
    @JvmSuppressWildcards
    fun saveArticles(articles: List<Article>)

    fun getAllArticles(): List<Article>

    fun updateArticle(article: Article): Int

    fun clear()

    /**
     * lang defaults to the saved locale code, read at each call.
     */
    fun getAllArticleNoDel(lang: String = LocaleUtil.getSavedLocaleCode()): List<Article>

    fun getDeletedArticles(): List<Article>

    fun updateArticleStatus(article: Article)

    fun clearDeleted()

    fun getArticlesLDByType(
        type: String,
        lang: String = LocaleUtil.getSavedLocaleCode()
    ): LiveData<List<Article>>

    fun getArticleLDById(
        id: Int,
        lang: String = LocaleUtil.getSavedLocaleCode()
    ): LiveData<Article>

    fun getUnsyncedArticles(): List<Article>

    fun getArticlesToUpload(): List<Article>

    fun deleteArticle(id: Int, lang: String)
}
