/*
 * Serves responses from a disk cache when a request carries a Cache-Time header, and otherwise
 * rewrites Cache-Control for OkHttp's own cache. stripIgnoredParams turns the URL into the cache
 * key. With Cache-Time, intercept returns the stored bytes when offline or still fresh, and calls
 * the network when there is no entry or it has expired. cacheResponse reads the JSON body to
 * decide whether to store it or remove the entry.
 */
package app.network

import android.text.TextUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.FileIOUtils
import http.cacheFile
import http.dataWithoutDueTime
import http.error
import http.isCacheDue
import http.readBody
import http.response
import http.setCacheControl
import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.zalrivan.morningdew.api.dailyDevotionUrl
import org.zalrivan.morningdew.api.AppClient
import org.zalrivan.morningdew.util.appContext
import org.zalrivan.morningdew.util.AppSettings
import org.json.JSONObject
import ui.util.isNetworkConnected

class CacheInterceptor : Interceptor {

    // 去掉 key、verifyPara 等参数，作为缓存 key
    private fun stripIgnoredParams(rawUrl: String): String {
        var url = rawUrl
        try {
            // The base URL is removed, then each query parameter whose text contains key,
            // verifyPara, userId, version or sequence, in name or value, is dropped, so
            // path?key=1&page=2 becomes path?page=2.
            url = rawUrl.replace(dailyDevotionUrl, "")
            val spUrl = url.split("?")
            if(spUrl.size > 1) {
                val params = spUrl[1].split("&")
                var tempUrl = "${spUrl[0]}?"
                for (param in params) {
                    if (param.contains("key") ||
                            param.contains("verifyPara") ||
                            param.contains("userId") ||
                            param.contains("version") ||
                            param.contains("sequence")) continue
                    tempUrl = "$tempUrl$param&"
                }
                // Removes the trailing & or, when every parameter was dropped, the bare ?, so
                // path?key=1 becomes path.
                url = tempUrl.substring(0, tempUrl.count()-1)
            } else {
                url = spUrl[0]
            }
        } catch (ignore: Exception) {
        }
        // On any exception the URL as rewritten so far is returned.
        return url
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val url = request.url().toString()
        var oriUrl = stripIgnoredParams(url)
        // Page defaults to 1; only the first page may keep the server's Cache-Control in the
        // uncached branch.
        val page = request.url().queryParameter("page") ?: "1"
        val cacheTime = request.header("Cache-Time")
        // 分钟转换成秒
        val savedMinute: Int = if(cacheTime.isNullOrEmpty()) {
            0
        } else {
            // With settings enabled, Cache-Time minutes become seconds (5 gives 300); otherwise
            // any non-empty Cache-Time gives 15. A non-numeric header throws
            // NumberFormatException.
            if(AppSettings.isEnabled()) cacheTime.toInt() * 60
                else 15
        }
        if(savedMinute > 0) {
            var oldCache : ByteArray? = null
            val oldFile = AppClient.cacheDiskUtils.cacheFile(oriUrl)
            if(oldFile != null && oldFile.exists()) {
                oldCache = FileIOUtils.readFile2BytesByChannel(oldFile)
            }
            // Offline, the stored bytes are returned even if expired, or null when no file exists.
            if(!NetworkUtils.isConnected()) {
                return response(request, dataWithoutDueTime(oldCache))
            } else if(oldFile != null && oldFile.exists()) {
                val oldCacheExpired = isCacheDue(oldCache)
                if(oldCacheExpired) {
                    val originalResponse = chain.proceed(request)
                    // The fresh response is returned only if cacheResponse stored it; otherwise it
                    // is closed and the old bytes are served.
                    if(cacheResponse(originalResponse, request, oriUrl, ByteArray(0), savedMinute)) return originalResponse
                    originalResponse.close()
                    return response(request, dataWithoutDueTime(oldCache))
                } else {
                    return response(request, dataWithoutDueTime(oldCache))
                }
            } else {
                // With no entry on disk, the network response is returned whether or not it was
                // cached.
                val originalResponse = chain.proceed(request)
                cacheResponse(originalResponse, request, oriUrl, ByteArray(0), savedMinute)
                return originalResponse
            }
        } else {
            if (!isNetworkConnected(appContext)) {
                request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
            }
            try {
                val response = chain.proceed(request)
                if (isNetworkConnected(appContext)) {
                    val maxAge = response.header("Cache-Control")
                    val responseCode = response.code()
                    // A 200 on page 1 with a Cache-Control header that lacks no-cache is kept as
                    // is; anything else is marked no-cache,no-store.
                    return if (!TextUtils.isEmpty(maxAge) && !maxAge!!.contains("no-cache") && responseCode == 200 && page == "1") {
                        response
                    } else {
                        setCacheControl(response, "no-cache,no-store")
                    }
                } else {
                    // Offline responses are marked usable at any age, with max-stale at
                    // Int.MAX_VALUE seconds.
                    return response.newBuilder()
                        .header("Cache-Control", "public, only-if-cached, max-stale=2147483647")
                        .removeHeader("Pragma")
                        .build()
                }
            } catch (ignore: Exception) {
                // Any exception from the chain yields error(request) instead of propagating.
                return error(request)
            }
        }

    }

    @Throws(IOException::class)
    private fun cacheResponse(originalResponse: Response, request: Request, cacheKey: String, oldCache: ByteArray, savedMinute: Int): Boolean {
        var canCache = false
        // Non-200 responses leave the cache untouched and return false.
        if (originalResponse.code() == 200) {
            val json = JSONObject(originalResponse.readBody())
            if(json.has("status")) {
                // A body is cacheable when its top-level status is 1 or, without status, its
                // result has status 200; for AppStart URLs, userMessage is removed from result
                // first.
                if(json.optInt("status") == 1) canCache = true
            } else if(json.has("result")) {
                val result = json.optJSONObject("result")
                if(request.url().toString().contains("AppStart")) {
                    if(result.has("userMessage")) result.remove("userMessage")
                }
                if(result.has("status") && result.optInt("status") == 200) canCache = true
            }
            // An uncacheable 200 removes the existing entry under cacheKey.
            if (canCache) AppClient.cacheDiskUtils.put(cacheKey, ConvertUtils.string2Bytes(json.toString()), savedMinute)
            else AppClient.cacheDiskUtils.remove(cacheKey)
        }
        return canCache
    }
}
