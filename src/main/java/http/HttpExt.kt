package http

import com.blankj.utilcode.util.CacheDiskUtils
import java.io.File
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

private val jsonType = MediaType.parse("application/json; charset=utf-8")

/**
 * A 200 answer to the request carrying the given bytes; no bytes gives an empty body.
 */
fun response(request: Request, body: ByteArray?): Response {
    return Response.Builder()
        .request(request)
        .protocol(Protocol.HTTP_1_1)
        .code(200)
        .message("OK")
        .body(ResponseBody.create(jsonType, body ?: ByteArray(0)))
        .build()
}

/**
 * The answer given when the request could not be made: 504 with an empty body, as OkHttp answers
 * an only-if-cached request it cannot serve.
 */
fun error(request: Request): Response {
    return Response.Builder()
        .request(request)
        .protocol(Protocol.HTTP_1_1)
        .code(504)
        .message("Unsatisfiable Request")
        .body(ResponseBody.create(jsonType, ByteArray(0)))
        .build()
}

/**
 * Reads the body without consuming it, so the response can still be returned to the caller.
 */
fun Response.readBody(): String {
    return peekBody(Long.MAX_VALUE).string()
}

fun setCacheControl(response: Response, cacheControl: String): Response {
    return response.newBuilder()
        .header("Cache-Control", cacheControl)
        .removeHeader("Pragma")
        .build()
}

/**
 * The file CacheDiskUtils keeps for bytes put under [key] (it stores them under "by_" + key), or
 * null when there is none. The disk cache manager is private in CacheDiskUtils.
 */
fun CacheDiskUtils.cacheFile(key: String): File? {
    val manager = CacheDiskUtils::class.java.getDeclaredMethod("getDiskCacheManager")
        .apply { isAccessible = true }
        .invoke(this) ?: return null
    return manager.javaClass.getDeclaredMethod("getFileIfExists", String::class.java)
        .apply { isAccessible = true }
        .invoke(manager, "by_$key") as File?
}

private val diskCacheHelper by lazy {
    Class.forName("com.blankj.utilcode.util.CacheDiskUtils\$DiskCacheHelper")
}

/**
 * Whether the due time CacheDiskUtils wrote in front of the stored bytes has passed.
 */
fun isCacheDue(data: ByteArray?): Boolean {
    return diskCacheHelper.getDeclaredMethod("isDue", ByteArray::class.java)
        .apply { isAccessible = true }
        .invoke(null, data) as Boolean
}

/**
 * The stored bytes without the due time CacheDiskUtils wrote in front of them.
 */
fun dataWithoutDueTime(data: ByteArray?): ByteArray? {
    return diskCacheHelper.getDeclaredMethod("getDataWithoutDueTime", ByteArray::class.java)
        .apply { isAccessible = true }
        .invoke(null, data) as ByteArray?
}
