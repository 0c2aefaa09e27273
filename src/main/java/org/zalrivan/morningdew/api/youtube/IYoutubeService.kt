/*
 * Declares Retrofit calls that fetch YouTube video details by id as an RxJava Single, one variant
 * also requesting the description.
 */
package org.zalrivan.morningdew.api.youtube

import io.reactivex.Single

import org.zalrivan.morningdew.api.model.YoutubeVideoModel

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface IYoutubeService {
    /**
     * The fields filter trims each item to id, view count, title, publish time and duration.
     */
    @GET("videos?fields=items(id,statistics/viewCount,snippet/title,snippet/publishedAt,contentDetails/duration)&part=snippet,statistics,contentDetails")
    @Headers("Cache-Time:0")
    fun getYoutubeVideo(@Query("id") videoId: String): Single<YoutubeVideoModel>

    /**
     * Identical to getYoutubeVideo except the fields filter adds snippet/description.
     */
    @GET("videos?fields=items(id,statistics/viewCount,snippet/title,snippet/publishedAt,snippet/description,contentDetails/duration)&part=snippet,statistics,contentDetails")
    @Headers("Cache-Time:0")
    fun getYoutubeVideoDes(@Query("id") videoId: String): Single<YoutubeVideoModel>
}
