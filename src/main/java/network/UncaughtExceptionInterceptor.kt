package network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Turns any exception other than an IOException thrown further down the chain into an
 * IOException, so it reaches the caller's onError (or Callback.onFailure) instead of escaping on
 * an OkHttp thread.
 */
class UncaughtExceptionInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            throw e
        } catch (e: Throwable) {
            throw IOException(e)
        }
    }
}
