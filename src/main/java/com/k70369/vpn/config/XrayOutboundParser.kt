/*
 * Turns one xray outbound JSON object into a tunnel profile. parse checks the text and the
 * protocol, then hands the settings object to a protocol-specific endpoint reader. It then pulls
 * transport and security fields out of streamSettings and builds the profile. Both endpoint
 * readers return the private Endpoint, so VLESS/VMess vnext entries and Trojan servers entries
 * feed the same constructor call. Every field is read through the extension helpers at the end.
 * Each helper returns null rather than throwing when a key is absent or has the wrong JSON shape,
 * so optional fields become null and required ones are checked with error().
 */
package com.k70369.vpn.config

import com.k70369.vpn.data.model.ProfileSource
import com.k70369.vpn.data.model.TunnelProfile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Parser for the xray_outbound JSON object format.
 *
 * Converts a fully-formed xray outbound object into a [TunnelProfile.XRayProfile].
 * VLESS, VMess and Trojan outbounds are supported.
 *
 * The entire config is stored in [TunnelProfile.XRayProfile.rawXrayOutboundJson].
 */
object XrayOutboundParser {

    /**
     * Shared by every parse call; this code only uses it to build a generic JsonElement tree,
     * never to decode into classes.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Checked against the lowercased protocol, so "VLESS" or "Vmess" in the input also pass.
     */
    private val SUPPORTED_PROTOCOLS = setOf("vless", "vmess", "trojan")

    /**
     * Parses an xray_outbound JSON string into a [TunnelProfile.XRayProfile].
     *
     * @param raw the raw JSON string starting with `{`.
     * @param displayName optional user-provided display name for the profile.
     * @param fallbackShareLink optional share link stored on the profile, otherwise the raw JSON is used.
     * @return a parsed [TunnelProfile.XRayProfile]
     * @throws IllegalArgumentException if the input is not a JSON object or uses an unsupported protocol.
     * @throws IllegalStateException if required outbound fields are missing.
     */
    fun parse(raw: String, displayName: String? = null, fallbackShareLink: String? = null): TunnelProfile.XRayProfile {
        // Leading and trailing whitespace is dropped first; the trimmed text, not raw, is what
        // gets stored and passed to importedProfileId.
        val trimmed = raw.trim()
        require(trimmed.startsWith("{")) { "xray_outbound must be a JSON object" }

        // Malformed JSON makes parseToJsonElement throw here, before any field is read.
        val root = json.parseToJsonElement(trimmed).jsonObject

        // string() gives null for a missing, non-primitive or blank value, so all of these fail
        // the require below with "null" in the message.
        val protocol = root.string("protocol")?.lowercase()
        require(protocol != null && protocol in SUPPORTED_PROTOCOLS) {
            "unsupported xray_outbound protocol: $protocol"
        }

        val settings = root.obj("settings")
            ?: error("xray_outbound missing settings")

        // The else branch cannot be reached after the require above, but when on a String needs it
        // to be exhaustive.
        val endpoint = when (protocol) {
            "vless", "vmess" -> parseVnext(settings, protocol)
            "trojan" -> parseTrojanServer(settings)
            else -> error("unsupported xray_outbound protocol: $protocol")
        }

        // streamSettings is optional: without it, transport defaults to "tcp", security to "none",
        // and every settings object below is null.
        val stream = root.obj("streamSettings")
        val network = stream?.string("network") ?: "tcp"
        val securityValue = stream?.string("security") ?: "none"
        val tlsSettings = stream?.obj("tlsSettings")
        val realitySettings = stream?.obj("realitySettings")
        val xhttpSettings = stream?.obj("xhttpSettings")
        val wsSettings = stream?.obj("wsSettings")
        val httpUpgradeSettings = stream?.obj("httpupgradeSettings")
        val grpcSettings = stream?.obj("grpcSettings")
        val tcpSettings = stream?.obj("tcpSettings")

        // SNI comes only from the block that matches security, so security "tls" ignores a
        // serverName under realitySettings.
        val sni = when (securityValue) {
            "reality" -> realitySettings?.string("serverName")
            "tls" -> tlsSettings?.string("serverName")
            else -> null
        }
        // Not gated by security: a tlsSettings fingerprint wins, and the realitySettings one is
        // used only if the TLS one is absent.
        val fingerprint = (tlsSettings?.string("fingerprint")
            ?: realitySettings?.string("fingerprint"))
        val alpn = tlsSettings?.stringList("alpn")

        // For ws, the "Host" header is tried before "host"; each may be a string or an array, and
        // for an array the first non-blank entry is used.
        val hostHeader = when (network) {
            "ws" -> wsSettings?.obj("headers")?.stringOrFirstArray("Host")
                ?: wsSettings?.obj("headers")?.stringOrFirstArray("host")
            "httpupgrade" -> httpUpgradeSettings?.string("host")
            "xhttp" -> xhttpSettings?.string("host")
            else -> null
        }
        val path = when (network) {
            "ws" -> wsSettings?.string("path")
            "httpupgrade" -> httpUpgradeSettings?.string("path")
            "xhttp" -> xhttpSettings?.string("path")
            else -> null
        }
        // xhttp takes its mode string directly; for any other network, grpcSettings.multiMode set
        // to true yields "multi" and anything else yields null.
        val mode = when (network) {
            "xhttp" -> xhttpSettings?.string("mode")
            else -> grpcSettings?.let { if (it.boolean("multiMode") == true) "multi" else null }
        }

        // Example: displayName "  ", no tag, vless to example.com gives "VLESS example.com"; a
        // non-blank displayName always wins.
        val name = displayName?.takeIf { it.isNotBlank() }
            ?: root.string("tag")
            ?: "${protocol.uppercase()} ${endpoint.host}"

        return TunnelProfile.XRayProfile(
            id = importedProfileId("backend-xray", trimmed),
            displayName = name,
            source = ProfileSource.IMPORTED_XRAY,
            rawVlessUrl = fallbackShareLink?.takeIf { it.isNotBlank() } ?: trimmed,
            uuid = endpoint.userId,
            host = endpoint.host,
            port = endpoint.port,
            security = securityValue,
            transport = network,
            encryption = endpoint.encryption,
            flow = endpoint.flow,
            sni = sni,
            fingerprint = fingerprint,
            alpn = alpn,
            echConfigList = tlsSettings?.string("echConfigList"),
            echForceQuery = tlsSettings?.string("echForceQuery"),
            publicKey = realitySettings?.string("publicKey"),
            shortId = realitySettings?.string("shortId"),
            spiderX = realitySettings?.string("spiderX"),
            wsHost = hostHeader,
            wsPath = path,
            grpcServiceName = grpcSettings?.string("serviceName"),
            grpcMode = mode,
            headerType = tcpSettings?.obj("header")?.string("type")?.takeIf { it != "none" },
            allowInsecure = tlsSettings?.boolean("allowInsecure") ?: false,
            tag = root.string("tag"),
            outboundProtocol = protocol,
            rawXrayOutboundJson = trimmed,
            alterId = endpoint.alterId,
            vmessSecurity = endpoint.vmessSecurity,
        )
    }

    /**
     * Protocol-neutral result of the endpoint readers: userId holds the VLESS/VMess user id or the
     * Trojan password, and alterId is 0 and vmessSecurity null outside VMess.
     */
    private data class Endpoint(
        val host: String,
        val port: Int,
        val userId: String,
        val encryption: String,
        val flow: String?,
        val alterId: Int,
        val vmessSecurity: String?,
    )

    /**
     * Only the first vnext entry and its first user are read; later entries are ignored.
     * encryption is taken from the user only for vless, and a VMess user without security gets
     * "auto".
     */
    private fun parseVnext(settings: JsonObject, protocol: String): Endpoint {
        val vnext = settings.firstObject("vnext")
            ?: error("xray_outbound missing settings.vnext[0]")
        val user = vnext.firstObject("users")
            ?: error("xray_outbound missing settings.vnext[0].users[0]")
        val userId = user.string("id") ?: error("xray_outbound missing user id")
        return Endpoint(
            host = vnext.string("address") ?: error("xray_outbound missing address"),
            port = vnext.int("port") ?: error("xray_outbound missing port"),
            userId = userId,
            encryption = if (protocol == "vless") user.string("encryption") ?: "none" else "none",
            flow = user.string("flow"),
            alterId = if (protocol == "vmess") user.int("alterId") ?: 0 else 0,
            vmessSecurity = if (protocol == "vmess") user.string("security") ?: "auto" else null,
        )
    }

    /**
     * Reads only the first servers entry; its password fills userId, and the VLESS/VMess-only
     * fields get fixed defaults.
     */
    private fun parseTrojanServer(settings: JsonObject): Endpoint {
        val server = settings.firstObject("servers")
            ?: error("xray_outbound missing settings.servers[0]")
        return Endpoint(
            host = server.string("address") ?: error("xray_outbound missing address"),
            port = server.int("port") ?: error("xray_outbound missing port"),
            userId = server.string("password") ?: error("xray_outbound missing password"),
            encryption = "none",
            flow = null,
            alterId = 0,
            vmessSecurity = null,
        )
    }

    /**
     * A JSON null, an object, an array or a blank string all come back as null, so callers treat
     * them the same as a missing key.
     */
    private fun JsonObject.string(key: String): String? {
        val el = this[key] ?: return null
        return el.asPrimitiveOrNull()?.contentOrNull?.takeIf { it.isNotBlank() }
    }

    /**
     * jsonPrimitive throws for objects and arrays; runCatching turns that into null.
     */
    private fun JsonElement.asPrimitiveOrNull() = runCatching { jsonPrimitive }.getOrNull()

    /**
     * Any value that is not a boolean primitive yields null, which is why allowInsecure falls back
     * to false.
     */
    private fun JsonObject.boolean(key: String): Boolean? {
        val el = this[key] ?: return null
        return runCatching { el.jsonPrimitive.booleanOrNull }.getOrNull()
    }

    /**
     * Parses the primitive's text, so 443 and "443" both give 443, while 443.5 or a value beyond
     * Int range gives null and then fails the port check.
     */
    private fun JsonObject.int(key: String): Int? {
        val el = this[key] ?: return null
        return el.asPrimitiveOrNull()?.contentOrNull?.toIntOrNull()
    }

    private fun JsonObject.obj(key: String): JsonObject? {
        val el = this[key] ?: return null
        return runCatching { el.jsonObject }.getOrNull()
    }

    private fun JsonObject.array(key: String): JsonArray? {
        val el = this[key] ?: return null
        return runCatching { el.jsonArray }.getOrNull()
    }

    /**
     * An empty array, or one whose first element is not an object, yields null even if later
     * elements are objects.
     */
    private fun JsonObject.firstObject(key: String): JsonObject? =
        array(key)?.firstOrNull()?.let { runCatching { it.jsonObject }.getOrNull() }

    /**
     * Example: ["h2", " ", "http/1.1"] gives [h2, http/1.1]. Array items are filtered for blanks
     * but not trimmed. A list that ends up empty returns null.
     */
    private fun JsonObject.stringList(key: String): List<String>? {
        val el = this[key] ?: return null
        val arr = runCatching { el.jsonArray }.getOrNull()
        if (arr != null) return arr.mapNotNull { it.asPrimitiveOrNull()?.contentOrNull?.takeIf { it.isNotBlank() } }.takeIf { it.isNotEmpty() }
        // Accept comma-separated string fallback
        val str = el.asPrimitiveOrNull()?.contentOrNull ?: return null
        // The string form splits on commas and trims, so "h2, http/1.1" gives [h2, http/1.1].
        return str.split(",").map { it.trim() }.filter { it.isNotEmpty() }.takeIf { it.isNotEmpty() }
    }

    /**
     * For an array the first non-blank primitive wins, e.g. ["", "a.com"] gives "a.com"; a plain
     * string is used if it is not blank.
     */
    private fun JsonObject.stringOrFirstArray(key: String): String? {
        val el = this[key] ?: return null
        val arr = runCatching { el.jsonArray }.getOrNull()
        if (arr != null) return arr.firstNotNullOfOrNull { it.asPrimitiveOrNull()?.contentOrNull?.takeIf { it.isNotBlank() } }
        return el.asPrimitiveOrNull()?.contentOrNull?.takeIf { it.isNotBlank() }
    }
}
