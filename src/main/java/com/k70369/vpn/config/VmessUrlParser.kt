package com.k70369.vpn.config

import com.k70369.vpn.data.model.ProfileSource
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.util.Base64UrlCodec
import java.io.IOException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonPrimitive

/**
 * vmess:// support:
 * - Parse JSON payload after base64 decode
 * - Support common V2RayN fields: net, tls, sni, host, path, alpn, fp
 */
object VmessUrlParser {
    /**
     * Unknown keys are ignored and lenient parsing is on, so extra fields from other clients do
     * not break decoding.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * The port and aid fields are JsonElement because links write them either as numbers or as
     * strings; both forms are read through jsonPrimitive content.
     */
    @Serializable
    private data class VmessJson(
        val v: String? = null,
        val ps: String? = null,
        val add: String? = null,
        val port: JsonElement? = null,
        val id: String? = null,
        val aid: JsonElement? = null,
        val scy: String? = null,
        val net: String? = null,
        val tls: String? = null,
        val sni: String? = null,
        val host: String? = null,
        val path: String? = null,
        val type: String? = null,
        val fp: String? = null,
        val alpn: String? = null,
        val echConfigList: String? = null,
        val echForceQuery: String? = null
    )

    /**
     * Checks run in order: scheme, non-blank payload, JSON shape, then id, host and port.
     */
    @Throws(IOException::class)
    fun parse(raw: String, displayName: String? = null): TunnelProfile.XRayProfile {
        val trimmed = raw.trim()
        require(trimmed.startsWith("vmess://")) { "Not a vmess:// URL" }
        val b64 = trimmed.removePrefix("vmess://")
        require(b64.isNotBlank()) { "Empty vmess payload" }
        val decoded = Base64UrlCodec.decodeString(b64)
        val payload = decoded.trim()
        require(payload.startsWith("{")) { "vmess payload is not JSON" }
        val vmess = json.decodeFromString(VmessJson.serializer(), payload)
        val id = vmess.id?.trim().orEmpty()
        require(id.isNotEmpty()) { "vmess missing id (uuid)" }
        val host = vmess.add?.trim().orEmpty()
        require(host.isNotEmpty()) { "vmess missing add (host)" }
        /**
         * Both "443" and 443 give 443, while "abc" or 70000 fail the require below.
         */
        val port = vmess.port?.jsonPrimitive?.content?.trim()?.toIntOrNull()
        require(port != null && port in 1..65535) { "vmess invalid port" }

        /**
         * A missing net becomes tcp, and h2 is renamed to http; other values pass through
         * unchanged.
         */
        val netRaw = vmess.net?.trim().orEmpty().ifBlank { "tcp" }
        val network = when (netRaw) {
            "h2" -> "http"
            else -> netRaw
        }
        /**
         * Any value other than tls or reality, including a missing one, maps to none.
         */
        val tlsRaw = vmess.tls?.trim()?.lowercase()
        val security = when (tlsRaw) {
            "tls" -> "tls"
            "reality" -> "reality"
            else -> "none"
        }
        val sni = vmess.sni?.trim().orEmpty().ifBlank { null }
        val hostHeader = vmess.host?.trim().orEmpty().ifBlank { null }
        val path = vmess.path?.trim().orEmpty().ifBlank { null }
        /**
         * For grpc the path field also serves as the service name, and it is still passed as
         * wsPath too.
         */
        val grpcService = if (netRaw == "grpc") path else null
        /**
         * An unreadable aid falls back to 0 rather than failing.
         */
        val aid = vmess.aid?.jsonPrimitive?.content?.trim()?.toIntOrNull() ?: 0
        val scy = vmess.scy?.trim().orEmpty().ifBlank { "auto" }
        val fp = vmess.fp?.trim().orEmpty().ifBlank { null }
        /**
         * For example, "h2, http/1.1," becomes [h2, http/1.1], and a blank value gives null rather
         * than an empty list.
         */
        val alpn = vmess.alpn?.trim().orEmpty().ifBlank { null }?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }
        val ech = vmess.echConfigList?.trim().orEmpty().ifBlank { null }
        val echForce = vmess.echForceQuery?.trim().orEmpty().ifBlank { null }
        /**
         * A header type of "none" is dropped to null.
         */
        val headerType = vmess.type?.trim().orEmpty().ifBlank { null }?.takeIf { it != "none" }
        val ps = vmess.ps?.trim().orEmpty().ifBlank { null }

        /**
         * A non-blank caller name wins, then ps, then a name built from the host.
         */
        val finalName = displayName?.takeIf { it.isNotBlank() } ?: ps ?: "VMess $host"

        /**
         * Fields that vmess links do not carry are fixed here: encryption is none, the reality
         * fields are null, and allowInsecure is false.
         */
        return TunnelProfile.XRayProfile(
            id = importedProfileId("imported-vmess", raw),
            displayName = finalName,
            source = ProfileSource.IMPORTED_XRAY,
            rawVlessUrl = trimmed,
            uuid = id,
            host = host,
            port = port,
            security = security,
            transport = network,
            encryption = "none",
            flow = null,
            sni = sni,
            fingerprint = fp,
            alpn = alpn,
            echConfigList = ech,
            echForceQuery = echForce,
            publicKey = null,
            shortId = null,
            spiderX = null,
            wsHost = hostHeader,
            wsPath = path,
            grpcServiceName = grpcService,
            grpcMode = null,
            headerType = headerType,
            allowInsecure = false,
            tag = ps,
            outboundProtocol = "vmess",
            alterId = aid,
            vmessSecurity = scy
        )
    }
}
