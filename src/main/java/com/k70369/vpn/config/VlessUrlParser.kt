package com.k70369.vpn.config

import com.k70369.vpn.data.model.ProfileSource
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.util.percentDecode

object VlessUrlParser {
    fun parse(raw: String, displayName: String? = null): TunnelProfile.XRayProfile {
        val input = raw.trim()
        require(input.startsWith("vless://")) { "Not a vless:// URL" }
        val body = input.removePrefix("vless://")
        // Split off fragment (#remark) first
        val fragIdx = body.indexOf('#')
        val mainPart = if (fragIdx >= 0) body.substring(0, fragIdx) else body
        val remark: String? = if (fragIdx >= 0) {
            body.substring(fragIdx + 1).percentDecode().takeIf { it.isNotBlank() }
        } else null

        // The first '@' ends the UUID, and atIdx > 0 rejects a link that starts with '@'.
        val atIdx = mainPart.indexOf('@')
        require(atIdx > 0) { "Missing '@' in vless URL" }
        val uuid = mainPart.substring(0, atIdx).trim()
        require(uuid.isNotEmpty()) { "Empty UUID" }

        val hostPortQuery = mainPart.substring(atIdx + 1)
        // For example, "h:443?a=1" gives hostPort "h:443" and query "a=1", while a link with no
        // '?' gives an empty query.
        val qIdx = hostPortQuery.indexOf('?')
        val hostPort = if (qIdx >= 0) hostPortQuery.substring(0, qIdx) else hostPortQuery
        val query = if (qIdx >= 0) hostPortQuery.substring(qIdx + 1) else ""

        val (host, port) = parseHostPort(hostPort)
        val params = parseQuery(query)

        // A missing or blank value falls back to the default, "none" for security and "tcp" for
        // transport.
        val security = params["security"]?.takeIf { it.isNotBlank() } ?: "none"
        val transport = params["type"]?.takeIf { it.isNotBlank() } ?: "tcp"
        // REALITY requires a public key
        require(security != "reality" || !params["pbk"].isNullOrBlank()) {
            "REALITY requires pbk"
        }
        // Together with the pbk check, this rejects a reality link that lacks either value before
        // any profile is built.
        require(security != "reality" || !params["sni"].isNullOrBlank()) {
            "REALITY requires sni"
        }
        // The id comes from the untrimmed raw string. The display name is the caller's non-blank
        // name, then the remark, then "XRay <host>". shortId keeps an empty sid as given, and
        // allowInsecure is true only for exactly "1".
        return TunnelProfile.XRayProfile(
            id               = importedProfileId("imported-xray", raw),
            displayName      = displayName?.takeIf { it.isNotBlank() } ?: remark ?: "XRay $host",
            source           = ProfileSource.IMPORTED_XRAY,
            rawVlessUrl      = input,
            uuid             = uuid,
            host             = host,
            port             = port,
            security         = security,
            transport        = transport,
            encryption       = params["encryption"]?.takeIf { it.isNotBlank() } ?: "none",
            flow             = params["flow"]?.takeIf { it.isNotBlank() },
            sni              = params["sni"]?.takeIf { it.isNotBlank() },
            fingerprint      = params["fp"]?.takeIf { it.isNotBlank() },
            alpn             = params["alpn"]?.takeIf { it.isNotBlank() }
                ?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() },
            echConfigList    = params["echConfigList"]?.takeIf { it.isNotBlank() },
            echForceQuery    = params["echForceQuery"]?.takeIf { it.isNotBlank() },
            publicKey        = params["pbk"]?.takeIf { it.isNotBlank() },
            shortId          = params["sid"],
            spiderX          = params["spx"]?.takeIf { it.isNotBlank() },
            wsHost           = params["host"]?.takeIf { it.isNotBlank() },
            wsPath           = params["path"]?.takeIf { it.isNotBlank() },
            grpcServiceName  = params["serviceName"]?.takeIf { it.isNotBlank() },
            grpcMode         = params["mode"]?.takeIf { it.isNotBlank() },
            headerType       = params["headerType"]?.takeIf { it.isNotBlank() },
            allowInsecure    = params["allowInsecure"] == "1",
            tag              = remark
        )
    }

    private fun parseHostPort(raw: String): Pair<String, Int> {
        require(raw.isNotEmpty()) { "Empty host:port" }
        val trimmed = raw.trim()
        // IPv6 literal: [addr]:port
        if (trimmed.startsWith("[")) {
            // For example, "[::1]:443" gives host "::1" without brackets and port 443.
            val rb = trimmed.indexOf(']')
            require(rb > 0) { "Invalid IPv6 literal in vless URL" }
            val host = trimmed.substring(1, rb)
            val rest = trimmed.substring(rb + 1)
            require(rest.startsWith(":")) { "Missing port after IPv6 literal" }
            val port = rest.substring(1).toIntOrNull()
            require(port != null && port in 1..65535) { "Invalid port" }
            return host to port
        }
        // lastIndexOf keeps any earlier colons in the host, so "h:8443" gives host "h" and port
        // 8443. The bounds reject ":443" and a trailing colon.
        val colonIdx = trimmed.lastIndexOf(':')
        require(colonIdx > 0 && colonIdx < trimmed.length - 1) { "Missing port" }
        val host = trimmed.substring(0, colonIdx)
        val port = trimmed.substring(colonIdx + 1).toIntOrNull()
        require(port != null && port in 1..65535) { "Invalid port" }
        return host to port
    }

    private fun parseQuery(query: String): Map<String, String> {
        if (query.isEmpty()) return emptyMap()
        val result = LinkedHashMap<String, String>()
        // Empty segments are skipped, and a key without '=' maps to "". A repeated key keeps its
        // last value. Splitting at the first '=' lets "a=b=c" map a to "b=c".
        for (pair in query.split('&')) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            if (eq < 0) {
                result[pair.percentDecode()] = ""
                continue
            }
            val k = pair.substring(0, eq).percentDecode()
            val v = pair.substring(eq + 1).percentDecode()
            result[k] = v
        }
        return result
    }

}
