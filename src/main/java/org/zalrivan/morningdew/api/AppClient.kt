/*
 * Keeps one shared Retrofit API service backed by an OkHttp client with a 30 MB disk cache in the
 * app cache directory. Its helpers build the exact request URLs of specific endpoints, including
 * the saved locale, and use them to check or drop cached responses. isCached reads OkHttp's
 * private disk cache through reflection. The companion exposes the singleton and a separate disk
 * cache. It also resolves a URL's redirect target without following it.
 */
package org.zalrivan.morningdew.api

import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.Utils
import org.zalrivan.morningdew.util.ApiLevelChecker
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import app.network.CacheInterceptor
import app.network.HeaderInterceptor
import network.UncaughtExceptionInterceptor
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.cache.DiskLruCache
import org.zalrivan.morningdew.app.App
import org.zalrivan.morningdew.util.LocaleUtil
import org.zalrivan.morningdew.util.OkHttpReflectionUtil
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Built once through InstanceHolder. Construction creates the HTTP client and its cache, so mCache
 * is set before any cache helper can run.
 */
class AppClient {

    /**
     * Assigned inside createHttpClient during init. Every cache method depends on that having
     * happened.
     */
    private lateinit var mCache: Cache
    private var httpClient: OkHttpClient? = null
    private val apiService: IApiService

    /**
     * The JVM initialises this holder only on first access, so the AppClient is created lazily and
     * only once.
     */
    private object InstanceHolder {
        val instance = AppClient()
    }

    init {
        // dailyDevotionUrl is read once here. A later change of server URL does not affect this
        // Retrofit instance.
        apiService = Retrofit.Builder()
            .baseUrl(dailyDevotionUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(createHttpClient())
            .build()
            .create(IApiService::class.java)
    }

    private fun createHttpClient(): OkHttpClient {
        val dispatcher = Dispatcher()
        // Both dispatcher limits depend on ApiLevelChecker.check(): 64 total and 5 per host when
        // it is true, otherwise 70 and 8.
        dispatcher.setMaxRequests(if (ApiLevelChecker.check()) 64 else 70)
        dispatcher.setMaxRequestsPerHost(if (ApiLevelChecker.check()) 5 else 8)
        // 30 × 1024 × 1024 = 31,457,280 bytes.
        val cacheSize = 30 * 1024 * 1024L // API cache size (30MB)
        mCache = Cache(
            File(App.getAppInstance().cacheDir, "retrofit"),
            cacheSize
        )
        // The same interceptor instance is registered at both application and network level.
        val uncaughtExceptionInterceptor = UncaughtExceptionInterceptor()
        httpClient = OkHttpClient.Builder()
            .cache(mCache) // Add cache
            .retryOnConnectionFailure(true)
            .connectTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(CacheInterceptor())
            .addInterceptor(uncaughtExceptionInterceptor)
            .addNetworkInterceptor(uncaughtExceptionInterceptor)
            .dispatcher(dispatcher)
            .build()
        // httpClient was assigned just above, so the non-null assertion holds here.
        return httpClient!!
    }

    /**
     * Check if the request url's response data is cached
     */
    private fun isCached(url: String): Boolean {
        val request = Request.Builder()
            .url(url)
            .build()

        try {
            // Read the private disk cache held by the OkHttp cache
            val field = Cache::class.java.getDeclaredField("cache")
            field.isAccessible = true
            val diskLruCache = field.get(mCache) as DiskLruCache
            // Cache.key hashes the full URL, so the query string must match the request exactly,
            // including parameter order and lang.
            val key = Cache.key(request.url()) // Calculate cache Key
            // A present snapshot means an entry exists. use closes the snapshot before returning
            // true.
            diskLruCache.get(key)?.use {
                return true
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // Reached when there is no entry or when any of the caught reflection or I/O errors
        // occurred.
        return false
    }

    fun clearSectionFeedCache(section: String) {
        // The URL is rebuilt with the currently saved locale. Entries cached under another
        // language code are therefore not targeted.
        val url =
            dailyDevotionUrl + "v2/find/sectionFeed?section=$section&lang=${LocaleUtil.getSavedLocaleCode()}"
        val request = Request.Builder()
            .url(url)
            .build()
        val cache = mCache
        // The request is built from the same URL form as the cached call, so it maps to the same
        // cache key.
        OkHttpReflectionUtil.invokeDeclaredMethod(cache, request)
    }

    fun clearSectionsCache() {
        val url =
            dailyDevotionUrl + "v2/find/sections?lang=${LocaleUtil.getSavedLocaleCode()}"
        val request = Request.Builder()
            .url(url)
            .build()
        val cache = mCache
        OkHttpReflectionUtil.invokeDeclaredMethod(cache, request)
    }

    fun clearHomePageCache() {
        val url =
            dailyDevotionUrl + "v2/home/getHomePage?lang=${LocaleUtil.getSavedLocaleCode()}"
        val request = Request.Builder()
            .url(url)
            .build()
        val cache = mCache
        OkHttpReflectionUtil.invokeDeclaredMethod(cache, request)
    }

    fun clearPlanDetailCache(planId: String) {
        val url =
            dailyDevotionUrl + "v1/plan/planDetail?id=$planId&lang=${LocaleUtil.getSavedLocaleCode()}"
        val request = Request.Builder()
            .url(url)
            .build()
        val cache = mCache
        OkHttpReflectionUtil.invokeDeclaredMethod(cache, request)
    }

    /**
     * Check if the article is cached
     */
    fun isArticleCached(id: Int): Boolean {
        // recommend=0 is part of the cache key. Cached responses fetched with other parameter
        // values do not count.
        val url =
            dailyDevotionUrl + "v1/find/article?id=$id&recommend=0&lang=${LocaleUtil.getSavedLocaleCode()}"
        return isCached(url)
    }

    fun isPlanDetailContentCached(contentId: String): Boolean {
        val url =
            dailyDevotionUrl + "v1/plan/planDetailContent?id=$contentId&lang=${LocaleUtil.getSavedLocaleCode()}"
        return isCached(url)
    }

    companion object {

        /**
         * A separate store from mCache: it lives under filesDir/retrofit, limited to 2 MB, with
         * the entry count effectively unbounded.
         */
        private val cacheDiskUtilsLazy: Lazy<CacheDiskUtils> = lazy {
            CacheDiskUtils.getInstance(
                File("${Utils.getApp().filesDir.absolutePath}/retrofit"),
                2 * 1024 * 1024L,
                Int.MAX_VALUE
            )
        }

        val cacheDiskUtils get() = cacheDiskUtilsLazy.value

        val instance: AppClient
            get() = InstanceHolder.instance

        /**
         * Reading this creates the singleton on first use.
         */
        val apiService: IApiService
            get() = instance.apiService

        /**
         * Asks the server for a URL's redirect target and reports the Location header through the
         * callback. The callback runs on OkHttp's background thread. An empty string is passed on
         * network failure or when the response has no Location header.
         */
        fun resolveRedirectUrl(url: String, callback: (String) -> Unit) {
            val request = Request.Builder()
                .url(url)
                .header(
                    "User-Agent",
                    "Mozilla/5.0 (Linux; Android 7.0; SM-G928I Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/119.0.6045.193 Mobile Safari/537.36 SamsungBrowser/CrossApp/0.1.132"
                )
                .build()
            // A fresh client with redirects turned off, so a 3xx response stays visible. It shares
            // none of the singleton's cache, interceptors or dispatcher.
            val client = OkHttpClient.Builder()
                .followRedirects(false)
                .build()
            client.newCall(request).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    e.printStackTrace()
                    callback.invoke("")
                }

                override fun onResponse(call: Call, response: Response) {
                    // use closes the response on both callback paths.
                    response.use {
                        response.header("Location")?.let { location ->
                            callback.invoke(location)
                        } ?: run {
                            callback.invoke("")
                        }
                    }
                }
            })
        }
    }
}
