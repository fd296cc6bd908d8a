package com.k70369.vpn.config

import java.net.URI

/**
 * The one setting that points the fixed hosts the code names (API base URLs, DoH servers, public-IP
 * probes, SLS) at a stand-in server: the system property `vpn.stub.url`, e.g.
 * `http://127.0.0.1:18080`. Unset, every URL stays as the code has it.
 */
object StubRoute {
    const val PROPERTY = "vpn.stub.url"

    /** The setting's scheme://host[:port], or null when unset. Read on every call. */
    val baseUrl: String?
        get() = System.getProperty(PROPERTY)?.trim()?.trimEnd('/')?.takeIf { it.isNotEmpty() }

    /**
     * With the setting set, replaces scheme, host and port of [url] with the setting's and keeps
     * path and query. Loopback URLs, URLs without a host and all URLs while the setting is unset
     * come back unchanged.
     */
    fun rewrite(url: String): String {
        val base = baseUrl ?: return url
        val uri = runCatching { URI(url) }.getOrNull() ?: return url
        val host = uri.host ?: return url
        if (isLoopback(host)) return url
        val path = uri.rawPath.orEmpty()
        val query = uri.rawQuery?.let { "?$it" }.orEmpty()
        return base + path + query
    }

    /** localhost, 127.0.0.0/8 and ::1, by name only (no lookup). */
    fun isLoopback(host: String): Boolean {
        val h = host.removePrefix("[").removeSuffix("]").lowercase()
        return h == "localhost" || h.startsWith("127.") || h == "::1" || h == "0:0:0:0:0:0:0:1"
    }
}
