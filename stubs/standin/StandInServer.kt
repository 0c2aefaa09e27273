// Stand-in for the outside hosts the app talks to over HTTPS (its API server prod.example /
// test.example and www.googleapis.com): one local HTTP proxy that takes the app's CONNECT
// tunnels, answers TLS with the stand-in certificate and serves the requests itself.
package standin

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket

/** One request as the stand-in sees it. Header names are kept lower case. */
class StandInRequest(
    val method: String,
    val host: String,
    val path: String,
    val query: Map<String, String>,
    val headers: Map<String, String>,
    val body: ByteArray
) {
    fun header(name: String): String? = headers[name.lowercase()]

    /** Fields of a form body (application/x-www-form-urlencoded). */
    val form: Map<String, String> by lazy { parseParams(String(body, Charsets.UTF_8)) }

    fun param(name: String): String? = query[name] ?: form[name]
}

class StandInResponse(
    val code: Int,
    val body: ByteArray = ByteArray(0),
    val contentType: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap()
) {
    constructor(code: Int, text: String, headers: Map<String, String> = emptyMap()) :
            this(code, text.toByteArray(Charsets.UTF_8), headers = headers)
}

fun parseParams(raw: String): Map<String, String> {
    val params = LinkedHashMap<String, String>()
    if (raw.isEmpty()) return params
    for (pair in raw.split('&')) {
        if (pair.isEmpty()) continue
        val i = pair.indexOf('=')
        val name = if (i < 0) pair else pair.substring(0, i)
        val value = if (i < 0) "" else pair.substring(i + 1)
        params[URLDecoder.decode(name, "UTF-8")] = URLDecoder.decode(value, "UTF-8")
    }
    return params
}

/**
 * Listens on 127.0.0.1. A client reaches it as its HTTP(S) proxy (CONNECT host:443, then TLS),
 * or directly with plain HTTP.
 */
class StandInServer(
    private val sslContext: SSLContext,
    private val handler: (StandInRequest) -> StandInResponse
) {
    private lateinit var serverSocket: ServerSocket
    private val pool: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "stand-in").apply { isDaemon = true }
    }

    private val openSockets = java.util.concurrent.ConcurrentHashMap.newKeySet<Socket>()

    val port: Int get() = serverSocket.localPort

    fun start(port: Int = 0): StandInServer {
        serverSocket = ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))
        pool.execute {
            while (!serverSocket.isClosed) {
                val socket = try {
                    serverSocket.accept()
                } catch (e: IOException) {
                    break
                }
                try {
                    pool.execute { serve(socket) }
                } catch (e: java.util.concurrent.RejectedExecutionException) {
                    // closed meanwhile: the connection goes with the server
                    socket.close()
                    break
                }
            }
        }
        return this
    }

    /** Stops listening and drops the open connections, as a server that went away. */
    fun close() {
        serverSocket.close()
        openSockets.forEach { it.close() }
        pool.shutdownNow()
    }

    private fun serve(raw: Socket) {
        openSockets += raw
        try {
            raw.use {
                var input: InputStream = BufferedInputStream(raw.getInputStream())
                var output: OutputStream = raw.getOutputStream()
                var tunnelHost: String? = null
                while (true) {
                    val head = readHead(input) ?: return
                    val requestLine = head.first
                    val parts = requestLine.split(' ')
                    // A request line with fewer than three parts makes the stub drop the
                    // connection without a reply. A standard HTTP server answers such a line with
                    // 400 Bad Request.
                    if (parts.size < 3) return
                    val method = parts[0]
                    // A real proxy would open a tunnel to the host named in CONNECT and relay
                    // bytes to it. Here the stub answers 200 itself, ends the TLS with its own
                    // certificate, and passes each request to the handler, whatever host was
                    // named. Only the first CONNECT on a connection is taken this way.
                    if (method == "CONNECT" && tunnelHost == null) {
                        tunnelHost = parts[1].substringBefore(':')
                        output.write("HTTP/1.1 200 Connection established\r\n\r\n".toByteArray())
                        output.flush()
                        val ssl = sslContext.socketFactory.createSocket(raw, tunnelHost, raw.port, true) as SSLSocket
                        ssl.useClientMode = false
                        ssl.startHandshake()
                        input = BufferedInputStream(ssl.inputStream)
                        output = ssl.outputStream
                        continue
                    }
                    val headers = head.second
                    val body = readBody(input, headers)
                    val target = parts[1]
                    val uri = URI(target)
                    val host = tunnelHost ?: uri.host ?: (headers["host"] ?: "").substringBefore(':')
                    val request = StandInRequest(
                        method, host, uri.rawPath ?: "/", parseParams(uri.rawQuery ?: ""), headers, body
                    )
                    val response = try {
                        handler(request)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        StandInResponse(500, "{\"status\":500,\"error\":\"stand-in error\"}")
                    }
                    write(output, response, method == "HEAD")
                    if ("close".equals(headers["connection"], ignoreCase = true)) return
                }
            }
        } catch (e: IOException) {
            // the client went away
        } finally {
            openSockets -= raw
        }
    }

    private fun readLine(input: InputStream): String? {
        val line = ByteArrayOutputStream()
        while (true) {
            val b = input.read()
            if (b == -1) return if (line.size() == 0) null else line.toString("UTF-8")
            if (b == '\n'.code) break
            if (b != '\r'.code) line.write(b)
        }
        return line.toString("UTF-8")
    }

    private fun readHead(input: InputStream): Pair<String, Map<String, String>>? {
        var requestLine = readLine(input) ?: return null
        while (requestLine.isEmpty()) requestLine = readLine(input) ?: return null
        val headers = LinkedHashMap<String, String>()
        while (true) {
            val line = readLine(input) ?: break
            if (line.isEmpty()) break
            val i = line.indexOf(':')
            if (i > 0) headers[line.substring(0, i).trim().lowercase()] = line.substring(i + 1).trim()
        }
        return requestLine to headers
    }

    private fun readBody(input: InputStream, headers: Map<String, String>): ByteArray {
        val out = ByteArrayOutputStream()
        if ("chunked".equals(headers["transfer-encoding"], ignoreCase = true)) {
            while (true) {
                val size = (readLine(input) ?: break).substringBefore(';').trim().toInt(16)
                if (size == 0) {
                    while ((readLine(input) ?: "").isNotEmpty()) { }
                    break
                }
                out.write(readFully(input, size))
                readLine(input)
            }
        } else {
            val length = headers["content-length"]?.toIntOrNull() ?: 0
            if (length > 0) out.write(readFully(input, length))
        }
        return out.toByteArray()
    }

    private fun readFully(input: InputStream, length: Int): ByteArray {
        val data = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = input.read(data, read, length - read)
            if (n == -1) throw IOException("body ended early")
            read += n
        }
        return data
    }

    private fun write(output: OutputStream, response: StandInResponse, headOnly: Boolean) {
        val head = StringBuilder()
        head.append("HTTP/1.1 ").append(response.code).append(' ').append(reason(response.code)).append("\r\n")
        head.append("Content-Type: ").append(response.contentType).append("\r\n")
        head.append("Content-Length: ").append(response.body.size).append("\r\n")
        for ((name, value) in response.headers) head.append(name).append(": ").append(value).append("\r\n")
        head.append("\r\n")
        output.write(head.toString().toByteArray(Charsets.UTF_8))
        if (!headOnly) output.write(response.body)
        output.flush()
    }

    /**
     * Codes not listed here, such as the 500 that serve sends, get the reason phrase "Status"
     * instead of their standard phrase. HTTP/1.1 clients are not meant to depend on the phrase.
     */
    private fun reason(code: Int): String = when (code) {
        200 -> "OK"
        302 -> "Found"
        400 -> "Bad Request"
        401 -> "Unauthorized"
        403 -> "Forbidden"
        404 -> "Not Found"
        410 -> "Gone"
        else -> "Status"
    }
}
