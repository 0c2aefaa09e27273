/*
 * Adds a lang query parameter and the header set from UpdateToken to each request, and retries
 * once after a 401. After a 401, requestVerify runs and the headers are read again. The retry is
 * then rebuilt from baseRequest, which has lang but none of the first attempt's headers.
 */
package app.network

import android.text.TextUtils
import androidx.collection.ArrayMap
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.zalrivan.morningdew.api.UpdateToken
import org.zalrivan.morningdew.util.LocaleUtil

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        // URLs containing v1/verifyPara are forwarded unchanged, without lang or headers.
        if (originalRequest.url().toString().contains("v1/verifyPara")) {
            return chain.proceed(originalRequest)
        }

        val paramLanguage = LocaleUtil.getSavedLocaleCode()
        val urlBuilder = originalRequest.url().newBuilder()
        urlBuilder.addQueryParameter("lang", paramLanguage) // 多语言
        val joiner = StringBuilder()
        val newUrl = urlBuilder.build()

        val baseRequest = originalRequest
            .newBuilder()
            .url(newUrl)
            .build()
        val baseRequestBuilder: Request.Builder = baseRequest.newBuilder()

        //各种headers信息
        val commonParams: ArrayMap<String, String> = UpdateToken.getInstance().headers
        if (commonParams.size > 0) {

            for ((key, value) in commonParams) {
                val k = key
                val v = value
                // Entries with an empty key or value are skipped, and a header OkHttp rejects is
                // logged and skipped; data-safe is added only when the map is non-empty.
                if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                    try {
                        baseRequestBuilder.addHeader(k, v)
                        joiner.append(k).append(':').append(v)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            baseRequestBuilder.addHeader("data-safe", "1")
        }

        var response = chain.proceed(baseRequestBuilder.build())
        if (response.code() == 401) {
            // Headers are read after requestVerify, so the retry uses whatever it produced.
            UpdateToken.getInstance().requestVerify()
            val updatedHeaders: ArrayMap<String, String> = UpdateToken.getInstance().headers
            // If the re-read map is empty, the 401 response is returned as is.
            if (updatedHeaders.size > 0) {
                val retryRequest = baseRequest.newBuilder()
                // 有空的 header 时，重新读取一次 headers 再设置
                var hasEmptyHeader = false
                for ((key, value) in updatedHeaders) {
                    val k = key
                    val v = value
                    if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                        try {
                            // header replaces rather than appends, so a name set again keeps its
                            // last value.
                            retryRequest.header(k, v)
                            joiner.append(k).append(':').append(v)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        hasEmptyHeader = true
                    }
                }
                // When any entry was empty, the map is read once more and its non-empty entries
                // overwrite those already set.
                if (hasEmptyHeader) {
                    val headers: ArrayMap<String, String> = UpdateToken.getInstance().headers
                    for ((key, value) in headers) {
                        val k = key
                        val v = value
                        if (!TextUtils.isEmpty(k) && !TextUtils.isEmpty(v)) {
                            try {
                                retryRequest.header(k, v)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                retryRequest.header("data-safe", "1")
                // The 401 body is closed before the single retry, and the retry's response is
                // returned whatever its code.
                response.body()!!.close()
                response = chain.proceed(retryRequest.build())
            }
        }
        return response
    }
}
