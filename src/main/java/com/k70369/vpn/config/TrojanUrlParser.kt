package com.k70369.vpn.config

import com.k70369.vpn.data.model.ProfileSource
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.util.percentDecode

/**
 * Parser for `trojan://password@host:port?params#remark` URLs.
 *
 * Parsing is lenient on whitespace; password must be URL-escaped and is
 * decoded once.
 */
object TrojanUrlParser {

    fun parse(raw: String, displayName: String? = null): TunnelProfile.XRayProfile {
        val input = raw.trim()
        if (!input.startsWith("trojan://")) {
            throw IllegalArgumentException("Not a trojan:// URL")
        }

        var body = input.removePrefix("trojan://")
        // The first '#' ends the body, so "p@h:1#a#b" gives the remark "a#b".
        val fragIdx = body.indexOf('#')
        val remark = if (fragIdx >= 0) {
            val rawRemark = body.substring(fragIdx + 1)
            body = body.substring(0, fragIdx)
            percentDecode(rawRemark).takeIf { it.isNotBlank() }
        } else null

        val atIdx = body.indexOf('@')
        require(atIdx > 0) { "Missing '@' in trojan URL" }

        // Decoding happens after the split, so %40 becomes '@' without moving the split point.
        val password = percentDecode(body.substring(0, atIdx))
        require(password.isNotEmpty()) { "Empty trojan password" }

        val afterAt = body.substring(atIdx + 1)
        val qIdx = afterAt.indexOf('?')
        val hostPortPart = if (qIdx >= 0) afterAt.substring(0, qIdx) else afterAt
        val queryPart = if (qIdx >= 0) afterAt.substring(qIdx + 1) else ""

        val (host, port) = parseHostPort(hostPortPart)
        val params = parseQuery(queryPart)

        // A blank value counts as absent, so "sni=" gives null.
        fun nonBlank(key: String): String? = params[key]?.takeIf { it.isNotBlank() }

        val securityRaw = nonBlank("security") ?: "none"
        val transport = nonBlank("type") ?: "tcp"
        val sni = nonBlank("sni")
        val fingerprint = nonBlank("fp")
        // "h2, http/1.1," becomes ["h2", "http/1.1"], with the empty trailing entry dropped.
        val alpn = nonBlank("alpn")
            ?.split(",")
            ?.map { it.trim() }
            ?.filter { it.isNotEmpty() }
        val echConfigList = nonBlank("echConfigList")
        val echForceQuery = nonBlank("echForceQuery")
        val pbkKey = nonBlank("pbk")
        // sid skips nonBlank, so "sid=" is kept as "" rather than null.
        val shortId = params["sid"]
        val spiderX = nonBlank("spx")
        val wsHost = nonBlank("host")
        val wsPath = nonBlank("path")
        val grpcServiceName = nonBlank("serviceName")
        val grpcMode = nonBlank("mode")
        val headerType = nonBlank("headerType")
        // Only the exact value "1" enables this, and "true" leaves it false.
        val allowInsecure = params["allowInsecure"] == "1"

        // REALITY cannot work without a public key, so it falls back to "none".
        val security = when (securityRaw) {
            "reality" -> if (pbkKey.isNullOrBlank()) "none" else securityRaw
            else -> securityRaw
        }
        // This runs after the fallback, so reality without pbk becomes none and skips the sni
        // check.
        if (security == "reality") {
            require(!sni.isNullOrBlank()) { "REALITY requires sni" }
        }

        // Uses the untrimmed raw string, but importedProfileId trims it, so the same link with
        // surrounding spaces keeps the same id.
        val id = importedProfileId("imported-trojan", raw)
        // A non-blank displayName wins, then the decoded remark, then "Trojan <host>".
        val label = displayName?.takeIf { it.isNotBlank() }
            ?: remark
            ?: "Trojan ${host}"

        return TunnelProfile.XRayProfile(
            id = id,
            displayName = label,
            source = ProfileSource.IMPORTED_XRAY,
            rawVlessUrl = input,
            uuid = password,
            host = host,
            port = port,
            security = security,
            transport = transport,
            encryption = "none",
            flow = null,
            sni = sni,
            fingerprint = fingerprint,
            alpn = alpn,
            echConfigList = echConfigList,
            echForceQuery = echForceQuery,
            publicKey = pbkKey,
            shortId = shortId,
            spiderX = spiderX,
            wsHost = wsHost,
            wsPath = wsPath,
            grpcServiceName = grpcServiceName,
            grpcMode = grpcMode,
            headerType = headerType,
            allowInsecure = allowInsecure,
            tag = remark,
            outboundProtocol = "trojan",
        )
    }

    private fun parseHostPort(part: String): Pair<String, Int> {
        require(part.isNotEmpty()) { "Empty host:port" }
        val trimmed = part.trim()
        // Handle IPv6 literal: [::1]:443
        if (trimmed.startsWith("[")) {
            // "[::1]:443" gives the host "::1" without its brackets and the port 443.
            val rb = trimmed.indexOf(']')
            require(rb > 0) { "Invalid IPv6 literal" }
            val host = trimmed.substring(1, rb)
            val after = trimmed.substring(rb + 1)
            require(after.startsWith(":")) { "Missing port after IPv6 literal" }
            val port = after.substring(1).toIntOrNull()
                ?: throw IllegalArgumentException("Invalid port")
            require(port in 1..65535) { "Invalid port" }
            return host to port
        }
        // lastIndexOf splits "::1:443" into the host "::1" and 443, and the range check rejects
        // ":443" and "h:".
        val colon = trimmed.lastIndexOf(':')
        require(colon > 0 && colon < trimmed.length - 1) { "Missing port" }
        val host = trimmed.substring(0, colon)
        val port = trimmed.substring(colon + 1).toIntOrNull()
            ?: throw IllegalArgumentException("Invalid port")
        require(port in 1..65535) { "Invalid port" }
        return host to port
    }

    private fun parseQuery(query: String): Map<String, String> {
        if (query.isEmpty()) return emptyMap()
        val out = LinkedHashMap<String, String>()
        // "a=1&&b&c=x%3Dy" gives a→"1", b→"" and c→"x=y"; the empty piece is skipped, only the
        // first '=' splits, and a repeated key keeps its last value.
        for (pair in query.split('&')) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            if (eq < 0) {
                out[percentDecode(pair)] = ""
                continue
            }
            val k = percentDecode(pair.substring(0, eq))
            val v = percentDecode(pair.substring(eq + 1))
            out[k] = v
        }
        return out
    }
}
