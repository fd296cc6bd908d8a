package com.k70369.vpn.testsupport

import com.k70369.vpn.config.StubRoute
import java.io.File
import java.net.HttpURLConnection
import java.net.URI

/**
 * The backend stand-in (stubs/server/stub_server.py), started once per JVM on free ports. Starting
 * it sets the `vpn.stub.url` setting, so every client built by HttpClientFactory talks to it; it is
 * stopped when the JVM exits. Robolectric loads this class once per sandbox, so the running stub is
 * found again through the system properties.
 */
object StubServer {
    private const val TLS_PORT_PROPERTY = "vpn.stub.tlsPort"

    /** Base URL of the plain-HTTP port (API, DoH, public IP, SLS, admin). */
    val url: String
        get() = start()

    /** The HTTPS port (Ken). */
    val tlsPort: Int
        get() = start().let { System.getProperty(TLS_PORT_PROPERTY).toInt() }

    @Synchronized
    fun start(): String {
        StubRoute.baseUrl?.let { return it }
        val process = ProcessBuilder(
            "python3", "stubs/server/stub_server.py", "--port", "0", "--tls-port", "0",
        ).directory(File(System.getProperty("user.dir"))).redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val out = process.inputStream.bufferedReader()
        val ready = generateSequence { out.readLine() }.firstNotNullOfOrNull {
            Regex("""STUB READY http=(\d+) https=(\d+)""").find(it)
        } ?: error("stub server did not start")
        // Keep reading, so the stub never blocks on a full pipe.
        Thread { out.forEachLine { } }.apply { isDaemon = true }.start()
        val (http, https) = ready.destructured
        System.setProperty(TLS_PORT_PROPERTY, https)
        System.setProperty(StubRoute.PROPERTY, "http://127.0.0.1:$http")
        return StubRoute.baseUrl!!
    }

    /** Calls an admin endpoint, e.g. `admin("kick", "account" to "alice@m1")`; returns the body. */
    fun admin(name: String, vararg params: Pair<String, String>, method: String = "POST"): String {
        val query = params.joinToString("&") { (k, v) -> "$k=$v" }
        val conn = URI("$url/_stub/$name" + if (query.isEmpty()) "" else "?$query").toURL()
            .openConnection() as HttpURLConnection
        conn.requestMethod = method
        if (method == "POST") {
            conn.doOutput = true
            conn.outputStream.close()
        }
        return (if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().readText()
    }
}
