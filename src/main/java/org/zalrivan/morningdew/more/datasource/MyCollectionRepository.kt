/*
 * A lazily created singleton that forwards article reads and writes to the DAO taken once from
 * AppDatabase. Some methods first set status, lang or collectDate on the article, using the status
 * values 0, 1, 2 and 3.
 */
package org.zalrivan.morningdew.more.datasource

import androidx.lifecycle.LiveData
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.storage.AppDatabase
import org.zalrivan.morningdew.util.LocaleUtil

class MyCollectionRepository {
    private var dao: ArticleDao = AppDatabase.getDatabase(App.context).moreDao

    fun clearAll(){
        dao.clear()
    }

    fun replaceArticles(articles: List<Article>) {
        // Passes the list straight to the DAO's deleteArticles.
        dao.deleteArticles(articles)
    }
    fun removeArticle(article: Article){
        //article is deleted
        dao.deleteArticle(article.id, article.lang)
    }
    /**
     * Status 1 deletes the row; any other status is rewritten as 3 and updated in place.
     */
    fun removeOrMarkArticle(article: Article){
        if(article.status == 1){
            removeArticle(article)
        }else{
            article.status = 3
            dao.updateArticle(article)
        }
    }

    fun addArticle(article: Article){
        article.lang = LocaleUtil.getSavedLocaleCode()
        article.status = 3
        dao.updateArticle(article)
    }

    fun getAllArticles(): List<Article> {
        return dao.getAllArticles()
    }
    fun getArticleLiveData(id:Int): LiveData<Article> {
        return dao.getArticleLDById(id)
    }

    fun getArticlesByType(type: String): LiveData<List<Article>> {
        return dao.getArticlesLDByType(type)
    }
    fun getCachedArticles(): List<Article> {
        return dao.getUnsyncedArticles()
    }

    fun getLocalArticles(): List<Article> {
        return dao.getDeletedArticles()
    }

    fun hasArticles(): Boolean {
        // A null or empty result from the DAO both give false.
        return !dao.getArticlesToUpload().isNullOrEmpty()
    }

    fun deleteArticles(articles: List<Article>) {
        // Passes the list to the DAO's saveArticles.
        dao.saveArticles(articles)
    }
    fun collectArticle(article: Article){
        article.collectDate = System.currentTimeMillis()
        article.lang = LocaleUtil.getSavedLocaleCode()
        dao.updateArticleStatus(article)
    }


    fun clearCollection() {
        // onEach returns the same list after setting every status to 0, so the reset articles are
        // saved before clearDeleted runs.
        dao.saveArticles(dao.getUnsyncedArticles().onEach { it.status = 0 })
        dao.clearDeleted()
    }


    companion object {
        /**
         * The JvmName makes the getter visible to Java as instance(); the default lazy initializer
         * is synchronized, so only one repository is created.
         */
        @get:JvmName("instance")
        val instance by lazy {
            MyCollectionRepository()
        }

        fun getInstance() = instance
    }
}
