/*
 * Retrofit service with two GET calls on the videos endpoint, each returning an RxJava Observable
 * of YoutubeVideoModel for the given id. Both request the snippet, statistics and contentDetails
 * parts and narrow the response with a fields filter. They differ only in whether
 * snippet/description is included.
 */
package org.zalrivan.morningdew.api.youtube

import io.reactivex.Observable

import org.zalrivan.morningdew.api.model.YoutubeVideoModel

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface YoutubeApi {

    @GET("videos?fields=items(id,statistics/viewCount,snippet/title,snippet/publishedAt,contentDetails/duration)&part=snippet,statistics,contentDetails")
    @Headers("Cache-Time:0")
    fun getVideoDetails(@Query(value = "id") videoId: String): Observable<YoutubeVideoModel>

    @GET("videos?fields=items(id,statistics/viewCount,snippet/title,snippet/publishedAt,snippet/description,contentDetails/duration)&part=snippet,statistics,contentDetails")
    @Headers("Cache-Time:0")
    fun getVideoDetailsWithDescription(@Query(value = "id") videoId: String): Observable<YoutubeVideoModel>
}
