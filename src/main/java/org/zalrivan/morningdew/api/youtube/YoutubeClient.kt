/*
 * Builds one Retrofit YoutubeApi for the YouTube Data API v3 base path, with Gson conversion and
 * RxJava2 call adapters. It runs over an OkHttp client that retries failed connections, waits up
 * to 15 seconds to connect and adds the key to each request through ApiKeyInterceptor.
 */
package org.zalrivan.morningdew.api.youtube

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * YouTube Client
 */
class YoutubeClient private constructor() {
    private val service: YoutubeApi = Retrofit.Builder()
        .baseUrl("https://www.googleapis.com/youtube/v3/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .client(createClient())
        .build()
        .create(YoutubeApi::class.java)

    private fun createClient(): OkHttpClient {
        return OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(ApiKeyInterceptor())
            .build()
    }

    private fun getService(): YoutubeApi {
        return service
    }

    private class SingletonHolder {
        companion object {
            val instance = SingletonHolder()
            /**
             * Created when SingletonHolder is first initialized, which is the first
             * getYoutubeService call; JVM class initialization makes this happen once per process.
             */
            private val client = YoutubeClient()
        }

        fun getClient(): YoutubeClient {
            return client
        }
    }

    companion object {
        fun getYoutubeService(): YoutubeApi {
            return SingletonHolder.instance.getClient().getService()
        }
    }
}
