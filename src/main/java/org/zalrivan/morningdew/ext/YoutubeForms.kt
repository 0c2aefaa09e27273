/*
 * Alternative entry points to the YouTube key, cache and client objects. Each instance property
 * returns its receiver, and each function passes straight through to an existing member or
 * extension.
 */
package org.zalrivan.morningdew.ext

import org.zalrivan.morningdew.api.model.Article
import org.zalrivan.morningdew.api.youtube.YoutubeApi
import org.zalrivan.morningdew.api.youtube.YoutubeCacheManager
import org.zalrivan.morningdew.api.youtube.YoutubeClient
import org.zalrivan.morningdew.util.YoutubeKeyHelper

/*
 * The YouTube helpers in the forms this package's callers use.
 */

val YoutubeKeyHelper.instance: YoutubeKeyHelper
    get() = this

val YoutubeCacheManager.instance: YoutubeCacheManager
    get() = this

/**
 * isRequestSummary is handed on as the isDes argument.
 */
fun YoutubeCacheManager.saveArticles(articles: List<Article>, isRequestSummary: Boolean) =
    saveArticles(articles, isDes = isRequestSummary)

/**
 * createClient and getService below both return YoutubeClient.getYoutubeService().
 */
fun YoutubeClient.Companion.createClient(): YoutubeApi = YoutubeClient.getYoutubeService()

fun addThousandSeparators(text: String): String = text.addThousandSeparators()

fun YoutubeClient.Companion.getService(): YoutubeApi = YoutubeClient.getYoutubeService()

fun YoutubeApi.fetchVideo(videoIds: String) = getVideoDetails(videoIds)
