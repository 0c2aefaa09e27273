/*
 * Adds a key query parameter, read from YoutubeKeyHelper at the moment of each request, to every
 * URL before proceeding, so a key stored later applies to later calls.
 */
package org.zalrivan.morningdew.api.youtube

import okhttp3.Interceptor
import okhttp3.Response
import org.zalrivan.morningdew.util.YoutubeKeyHelper
import java.io.IOException

class ApiKeyInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url().newBuilder()
            .addQueryParameter("key", YoutubeKeyHelper.youtubeKey)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }


}
