// Stand-in for the network between the app and its outside hosts: starts the API server, the
// YouTube Data API and the short-link stand-ins behind one local proxy and points this JVM at them through the standard
// proxy and trust-store settings (https.proxyHost/Port, http.proxyHost/Port,
// javax.net.ssl.trustStore), so the app's own URLs (https://prod.example, www.googleapis.com) reach
// them unchanged.
package standin

import java.io.File

class StandIns private constructor(port: Int) {

    val api = ApiStandIn()
    val youtube = YoutubeStandIn { api.youtubeKey }
    val links = LinkStandIn()

    private val server = StandInServer(StandInCertificate.serverContext()) { request ->
        when (request.host) {
            "prod.example", "test.example", "localhost", "127.0.0.1" -> api.handle(request)
            "www.googleapis.com" -> youtube.handle(request)
            "links.app-one.example", "links.app-two.example" -> links.handle(request)
            else -> StandInResponse(502, "{\"error\":\"unknown host ${request.host}\"}")
        }
    }.start(port)

    val port: Int get() = server.port

    /** The JVM settings that point a client at the stand-ins. */
    fun systemProperties(trustStore: File): Map<String, String> = mapOf(
        "https.proxyHost" to "127.0.0.1",
        "https.proxyPort" to port.toString(),
        "http.proxyHost" to "127.0.0.1",
        "http.proxyPort" to port.toString(),
        "javax.net.ssl.trustStore" to trustStore.absolutePath,
        "javax.net.ssl.trustStorePassword" to StandInCertificate.TRUST_STORE_PASSWORD,
        "javax.net.ssl.trustStoreType" to "PKCS12"
    )

    fun stop() {
        server.close()
        for (name in listOf("https.proxyHost", "https.proxyPort", "http.proxyHost", "http.proxyPort")) {
            if (System.getProperty(name) == "127.0.0.1" || System.getProperty(name) == port.toString()) {
                System.clearProperty(name)
            }
        }
    }

    companion object {
        /**
         * Starts the stand-ins on a free port (or the given one) and sets this JVM's proxy and trust
         * store to them. Call it before the app builds its HTTP clients.
         */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = 0): StandIns {
            val standIns = StandIns(port)
            val trustStore = StandInCertificate.writeTrustStore(File.createTempFile("stand-in-truststore", ".p12").apply { deleteOnExit() })
            standIns.systemProperties(trustStore).forEach { (name, value) -> System.setProperty(name, value) }
            return standIns
        }

        /**
         * Runs the stand-ins on their own (port from the first argument, default 8089) and prints
         * the JVM options that point another process at them.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val standIns = StandIns(args.firstOrNull()?.toIntOrNull() ?: 8089)
            val trustStore = StandInCertificate.writeTrustStore(File(args.getOrNull(1) ?: "stand-in-truststore.p12"))
            println(standIns.systemProperties(trustStore).entries.joinToString(" ") { "-D${it.key}=${it.value}" })
            Thread.currentThread().join()
        }
    }
}
