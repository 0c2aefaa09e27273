/*
 * Turns YouTube video responses into Article objects and fills article lists with video details,
 * taken from a cache or fetched over the network. Both getVideoList entry points check a stored
 * key value first; if it is null or empty they call refreshKey and load only inside its callback.
 * The map variant starts one loadVideos call per entry and gathers the results into a new map,
 * calling the listener once every entry has answered. loadVideos copies cached fields onto the
 * articles and requests only the uncached IDs, as one comma-joined string. It then writes the
 * fetched articles back into their list positions and saves them to the cache.
 */
package org.zalrivan.morningdew.ext

import androidx.lifecycle.LifecycleOwner
import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.model.YoutubeVideoModel
import org.zalrivan.morningdew.api.youtube.ArticleCallback
import org.zalrivan.morningdew.api.youtube.YoutubeCacheManager
import org.zalrivan.morningdew.api.youtube.YoutubeClient
import org.zalrivan.morningdew.config.ContentType
import org.zalrivan.morningdew.util.YoutubeKeyHelper

/**
 * Throws if items is empty, because toArticles makes exactly one article per item.
 */
fun YoutubeVideoModel.getFirstArticle(): Article = toArticles()[0]

fun YoutubeVideoModel.toArticles(): List<Article> {
    val articles = mutableListOf<Article>()
    items.forEach {
        val article = Article()
        article.videoId = it.id
        article.title = it.snippet.title
        // Keeps the first 19 characters of publishedAt before parsing; a shorter string makes
        // substring throw.
        val date = it.snippet.publishedAt.substring(0 until 19)
        article.date = parseDateTime(date)
        article.duration = isoDurationToClock(it.contentDetails.duration)
        article.viewCount = addThousandSeparators(it.statistics.viewCount)
        // Without a description, content and summary keep whatever the new Article starts with.
        if (it.snippet.description != null) {
            article.content = it.snippet.description
            article.summary = it.snippet.description
        }
        articles.add(article)
    }
    return articles
}

fun List<Article>.getVideoList(lifecycleOwner: LifecycleOwner, listener: (List<Article>) -> Unit) {
    val youtubeKeyEncrypt = YoutubeKeyHelper.instance.youtubeKeyEncryptPre
    if (youtubeKeyEncrypt.isNullOrEmpty()) {
        // Loading waits for the refreshKey callback; the empty key and the String passed back by
        // loadVideos are only used by the map variant.
        YoutubeKeyHelper.instance.refreshKey(lifecycleOwner, { loadVideos(this, lifecycleOwner, "", false) { _, articles -> listener(articles) } })
    } else {
        loadVideos(this, lifecycleOwner, "", false) { _, articles -> listener(articles) }
    }
}

fun Map<String, List<Article>>.getVideoList(
    lifecycleOwner: LifecycleOwner, isRequestSummary: Boolean = false, listener: (Map<String, List<Article>>) -> Unit
) {
    val youtubeKeyEncrypt = YoutubeKeyHelper.instance.youtubeKeyEncryptPre
    if (youtubeKeyEncrypt.isNullOrEmpty()) {
        // A refresh is worth it only if some entry's first article has a videoId; later articles
        // in a list are not checked.
        var hasYoutube = false
        for ((_, value) in this) {
            if (value.isNotEmpty() && !value[0].videoId.isNullOrEmpty()) {
                hasYoutube = true
            }
        }
        if (hasYoutube) {
            YoutubeKeyHelper.instance.refreshKey(lifecycleOwner, { requestVideoList(this, lifecycleOwner, isRequestSummary, listener) })
        } else {
            requestVideoList(this, lifecycleOwner, isRequestSummary, listener)
        }
    } else {
        requestVideoList(this, lifecycleOwner, isRequestSummary, listener)
    }
}

private fun requestVideoList(
    map: Map<String, List<Article>>,
    lifecycleOwner: LifecycleOwner,
    isRequestSummary: Boolean,
    listener: (Map<String, List<Article>>) -> Unit
) {
    // i counts finished entries, and the listener fires when it reaches map.size. With three
    // entries where two have no videos, those two raise i to 2 at once, and the video entry's
    // callback brings it to 3. An empty map never calls the listener.
    var i = 0
    val maps = mutableMapOf<String, List<Article>>()
    for ((key, value) in map) {
        if (value.isNotEmpty() && !value[0].videoId.isNullOrEmpty()) {
            loadVideos(value, lifecycleOwner, key, isRequestSummary) { k, v ->
                i++
                maps[k] = v
                if (i == map.size) {
                    listener(maps)
                }
            }
        } else {
            i++
            maps[key] = value
            if (i == map.size) {
                listener(maps)
            }
        }
    }
}

private fun loadVideos(
    videoList: List<Article>,
    lifecycleOwner: LifecycleOwner,
    sortedArticlesKey: String,
    isRequestSummary: Boolean,
    callback: (String, List<Article>) -> Unit
) {
    // Only IDs with no cache hit go into the request.
    val videoIds = mutableListOf<String?>()
    videoList.forEach {
        if (!it.videoId.isNullOrEmpty()) {
            // Marking each video article here lets the final filters keep it.
            it.type = ContentType.Video
            val article = YoutubeCacheManager.instance.getArticle(it.videoId, isRequestSummary)
            if (article == null) {
                videoIds.add(it.videoId)
            } else {
                it.thumbnail = article.thumbnail
                it.summary = article.summary
                it.date = article.date
                it.share = article.share
                it.content = article.content
                it.duration = article.duration
                it.viewCount = article.viewCount
                it.title = article.title
            }
        }
    }

    // When every video came from the cache, the callback runs synchronously and keeps only video
    // articles with a non-empty viewCount.
    if (videoIds.isNullOrEmpty()) {
        callback(sortedArticlesKey, videoList.filter { it.type == ContentType.Video && !it.viewCount.isNullOrEmpty() })
        return
    }

    // Fetched articles replace the originals in place
    videoList as MutableList<Article>
    // Keyed by videoId; with duplicate IDs the later article wins.
    val cachedData = videoList.filter { isNotNullOrEmpty(it.videoId) }.associateBy { it.videoId }
    // Records the list position for each videoId; a duplicate ID keeps its last position.
    val videoIdAndOrder = videoList.mapIndexed { position, article -> article.videoId to position }.toMap()
    if (isRequestSummary) {
        // videoIds.toString() gives "[a, b]"; cutting the brackets and spaces yields "a,b".
        YoutubeClient.createClient()
            .getVideoDetailsWithDescription(videoIds.toString().substring(1, videoIds.toString().length - 1).replace(" ", ""))
            .autoDisposeWithDialog(lifecycleOwner)
            .subscribe(object : ArticleCallback<YoutubeVideoModel>() {
                override fun onFailure(message: String?) {
                    // The callback still fires on failure, so the counter in requestVideoList
                    // keeps advancing.
                    callback(sortedArticlesKey, videoList.filter { it.type == ContentType.Video && !it.viewCount.isNullOrEmpty() })
                }

                override fun onArticles(articles: List<Article>) {
                    articles.forEach { article ->
                        val cachedArticle = cachedData[article.videoId]
                        article.type = ContentType.Video
                        if (cachedArticle != null) {
                            // Copying these fields from the list's own entry keeps them after the
                            // fetched article replaces it.
                            article.id = cachedArticle.id
                            article.status = cachedArticle.status
                            article.articleStatus = cachedArticle.articleStatus
                            article.lang = cachedArticle.lang
                        }
                        // The slot is found through the original entry's videoId.
                        videoList[videoIdAndOrder[cachedArticle?.videoId] ?: -1] = article
                    }
                    // Saved with isRequestSummary set, the same flag that getArticle is given
                    // above.
                    YoutubeCacheManager.instance.saveArticles(articles, isRequestSummary = true)
                    callback(
                        sortedArticlesKey, videoList.filter { it.type == ContentType.Video && !it.viewCount.isNullOrEmpty() }
                    )
                }
            })
    } else {
        // Same flow as the summary branch, but it requests details without the description.
        YoutubeClient.createClient()
            .getVideoDetails(videoIds.toString().substring(1, videoIds.toString().length - 1).replace(" ", ""))
            .autoDisposeWithDialog(lifecycleOwner)
            .subscribe(object : ArticleCallback<YoutubeVideoModel>() {
                override fun onFailure(message: String?) {
                    callback(sortedArticlesKey, videoList.filter { it.type == ContentType.Video && !it.viewCount.isNullOrEmpty() })
                }

                override fun onArticles(articles: List<Article>) {
                    articles.forEach { article ->
                        val cachedArticle = cachedData[article.videoId]
                        article.type = ContentType.Video
                        if (cachedArticle != null) {
                            article.id = cachedArticle.id
                            article.status = cachedArticle.status
                            article.articleStatus = cachedArticle.articleStatus
                            article.lang = cachedArticle.lang
                        }
                        videoList[videoIdAndOrder[cachedArticle?.videoId] ?: -1] = article
                    }
                    // Saved with the default summary flag, matching lookups made with
                    // isRequestSummary false.
                    YoutubeCacheManager.instance.saveArticles(articles)
                    callback(
                        sortedArticlesKey, videoList.filter { it.type == ContentType.Video && !it.viewCount.isNullOrEmpty() }
                    )
                }
            })
    }
}
