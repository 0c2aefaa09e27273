/*
 * Exposes the collection as LiveData per content type, and changes and syncs it through the shared
 * repository. syncCollection gives up early, calling the listener, when the last upload was within
 * the retry delay, when the device is offline, or when there are no local articles. Otherwise it
 * uploads the collection and stores the returned image URL. It copies the local status and
 * collectDate onto each returned article and passes the returned list to the repository. Video
 * articles are first sent to getVideoList, and the listener is then called from its callback.
 */
package org.zalrivan.morningdew.more.datasource

import android.annotation.SuppressLint
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import network.subscribeResult as l
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.config.ImageCacheKeys
import org.zalrivan.morningdew.config.Timeouts
import org.zalrivan.morningdew.delegate.PreferencesDelegateFactory
import org.zalrivan.morningdew.ext.autoDisposeWithDialog
import org.zalrivan.morningdew.ext.getVideoList
import org.zalrivan.morningdew.ext.toJsonWithVersion
import ui.util.isNetworkConnected

class MyCollectionViewModel : ViewModel() {
    @get:JvmName("currentArticleLiveData")
    var currentArticle: LiveData<Article>? = null
    private var repository: MyCollectionRepository = MyCollectionRepository.instance
    /**
     * The lazy delegates build each LiveData once per ViewModel, so repeated getter calls return
     * the same instance.
     */
    private val scriptureLD by lazy { repository.getArticlesByType(ContentType.scriptureType) }
    private val articleLD by lazy { repository.getArticlesByType(ContentType.articleType) }
    private val videoLD by lazy { repository.getArticlesByType(ContentType.videoType) }
    private val isRefreshFinish by lazy { MutableLiveData<Boolean>() }

    private fun loadAllArticles(): List<Article> {
        return repository.getAllArticles()
    }

    /**
     * Status 1 deletes the article; any other status goes through addArticle, which sets status 3
     * and the saved locale.
     */
    fun toggleCollect(article: Article) {
        if(article.status == 1){
            repository.removeArticle(article)
        }else{
            repository.addArticle(article)
        }
    }
    fun getArticleLiveData() = articleLD

    fun getCurrentArticle() = currentArticle

    fun getScriptureLiveData() = scriptureLD

    fun getVideoLiveData() = videoLD

    fun loadArticle(id: Int) {
        currentArticle = repository.getArticleLiveData(id)
    }

    fun saveArticle(article: Article) {
        // Status 3 becomes 2 and other statuses are kept, before collectArticle stamps collectDate
        // and lang.
        if (article.status == 3) article.status = 2
        repository.collectArticle(article)
    }

    fun getRefreshFinish() = isRefreshFinish

    @SuppressLint("CheckResult")
    fun syncCollection(lifecycleOwner: LifecycleOwner, listener: (() -> Unit)?) {

        // The sync is skipped, without a request, when the time since the last successful upload
        // is shorter than Timeouts.retryDelayMillis.
        if (System.currentTimeMillis() - SyncUpLoadCollectionDataSource.getLastUploadTime() < Timeouts.retryDelayMillis) {
            listener?.invoke()
            return
        }
        if (!isNetworkConnected(App.context)) {
            listener?.invoke()
            return
        }
        val articles = this.loadAllArticles()
        if (articles.isEmpty()) {
            listener?.invoke()
            return
        }

        // The map is keyed by id and used to find the local copy of each article the server
        // returns; with duplicate ids the last article wins.
        val articleMaps = articles.associate { it.id to it }
        // Every {"id": and every } is removed from the JSON, so a fragment {"id":5} becomes just
        // 5.
        val collectionJson = articles.toJsonWithVersion(3).replace("""{"id":""", "").replace("}", "")
        AppClient.apiService.updateMyCollection(collectionJson).autoDisposeWithDialog(lifecycleOwner).l({
            // The upload time is only set on success, so after an error the next call can retry at
            // once.
            SyncUpLoadCollectionDataSource.setLastUploadTime(System.currentTimeMillis())
            // The server's imageUrl is assigned through a delegate keyed by
            // ImageCacheKeys.articleImageKey.
            var imageUrl: String by PreferencesDelegateFactory.create(ImageCacheKeys.articleImageKey, "")
            imageUrl = it.imageUrl
            var videoArticles = ArrayList<Article>()
            // The server's copy keeps its own content but takes status and collectDate from the
            // local article with the same id.
            it.collection.forEach { article ->
                articleMaps[article.id]!!.let {yourArticle ->
                    article.status = yourArticle.status
                    article.collectDate = yourArticle.collectDate
                }
                if(!article.videoId.isNullOrEmpty()){
                    videoArticles.add(article)
                }
            }
            // The whole returned collection is passed to the repository first; articles with a
            // videoId are passed again after getVideoList supplies its list.
            if (it.collection.isNotEmpty()) this.repository.deleteArticles(it.collection)

            if(videoArticles.isNotEmpty()) {
                videoArticles.getVideoList(lifecycleOwner) {
                    repository.deleteArticles(it)
                    listener?.invoke()
                }
            } else {
                listener?.invoke()
            }
        }, {
            // On an error the listener is still called, but the upload time is left unchanged.
            listener?.invoke()
        })
    }
}
