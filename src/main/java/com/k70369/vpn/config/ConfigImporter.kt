/*
 * Turns pasted Outline, XRay and WireGuard config text into tunnel profiles, after first checking
 * that the configured region allows the protocol. Each public import method does the region check
 * outside runCatching, so a disallowed protocol fails with ImportError.UnsupportedInRegion, while
 * any parse exception becomes a Result failure. Outline and WireGuard text is parsed here, and
 * XRay text is handed to separate parser objects. The only shared state is the region and a
 * lenient Json instance used for Outline JSON.
 */
package com.k70369.vpn.config

import com.k70369.vpn.data.model.ImportError
import com.k70369.vpn.data.model.ProfileSource
import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.VpnProtocol
import com.k70369.vpn.data.model.WgInterface
import com.k70369.vpn.data.model.WgPeer
import com.k70369.vpn.data.model.WireGuardConfig
import com.k70369.vpn.util.Base64UrlCodec
import com.k70369.vpn.util.percentDecode
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * Parses Outline (share link / JSON), XRay (vless / vmess / trojan share links or xray outbound JSON)
 * and WireGuard (.conf) configs into tunnel profiles.
 *
 * Protocols the region does not support fail with [ImportError.UnsupportedInRegion].
 */
class ConfigImporter(
    private val region: Region,
) {
    /**
     * Unknown keys are ignored, so Outline JSON with extra fields still decodes into
     * OutlineJsonDto. This instance is used only by parseOutlineJson.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    // ---------- Outline ----------
    fun importOutline(raw: String, displayName: String? = null): Result<TunnelProfile.OutlineProfile> {
        if (!region.supports(VpnProtocol.OUTLINE)) return Result.failure(ImportError.UnsupportedInRegion(VpnProtocol.OUTLINE))
        // runCatching turns error(), require(), NumberFormatException from ports and serialization
        // exceptions into Result.failure instead of throwing to the caller.
        return runCatching {
            // Surrounding whitespace and newlines from pasted text are removed before the prefix
            // checks, and the trimmed text is what the parsers receive.
            val trimmed = raw.trim()
            when {
                trimmed.startsWith("") -> parseSs(trimmed, displayName)
                trimmed.startsWith("{") -> parseOutlineJson(trimmed, displayName)
                else -> error("Unsupported Outline format")
            }
        }
    }

    // ---------- XRay ----------
    fun importXRay(raw: String, displayName: String? = null): Result<TunnelProfile.XRayProfile> {
        if (!region.supports(VpnProtocol.XRAY)) return Result.failure(ImportError.UnsupportedInRegion(VpnProtocol.XRAY))
        return runCatching {
            val trimmed = raw.trim()
            // The format is chosen by scheme prefix. Text starting with a brace goes to
            // XrayOutboundParser with no fallback link.
            when {
                trimmed.startsWith("vless://") -> VlessUrlParser.parse(trimmed, displayName)
                trimmed.startsWith("vmess://") -> VmessUrlParser.parse(trimmed, displayName)
                trimmed.startsWith("trojan://") -> TrojanUrlParser.parse(trimmed, displayName)
                trimmed.startsWith("{") -> XrayOutboundParser.parse(trimmed, displayName)
                else -> error("Unsupported XRay format (expected vless:// / vmess:// / trojan:// / xray outbound JSON)")
            }
        }
    }

    /** Parses an xray outbound JSON, with an optional share link as fallback. */
    fun importXrayOutbound(
        raw: String,
        displayName: String? = null,
        fallbackShareLink: String? = null,
    ): Result<TunnelProfile.XRayProfile> {
        if (!region.supports(VpnProtocol.XRAY)) {
            return Result.failure(ImportError.UnsupportedInRegion(VpnProtocol.XRAY))
        }
        return runCatching {
            // Unlike importXRay, the raw text is passed untrimmed and without a prefix check, and
            // fallbackShareLink is passed through as given.
            XrayOutboundParser.parse(raw, displayName, fallbackShareLink)
        }
    }

    /**
     * Delegates to importXRay, so the region check and the dispatch are identical.
     */
    fun importShareLink(raw: String, displayName: String? = null): Result<TunnelProfile.XRayProfile> =
        importXRay(raw, displayName)

    // ---------- WireGuard ----------
    fun importWireGuard(raw: String, displayName: String? = null): Result<TunnelProfile.WireGuardProfile> {
        if (!region.supports(VpnProtocol.WIREGUARD)) return Result.failure(ImportError.UnsupportedInRegion(VpnProtocol.WIREGUARD))
        return runCatching { parseWireGuard(raw, displayName) }
    }

    private fun parseWireGuard(raw: String, displayName: String?): TunnelProfile.WireGuardProfile {
        // Lines are trimmed so that indented keys and section headers still match.
        val lines = raw.lines().map { it.trim() }
        var section = ""
        val interfaceFields = mutableMapOf<String, String>()
        val peerFields = mutableMapOf<String, String>()
        for (line in lines) {
            if (line.isEmpty() || line.startsWith("#")) continue
            val sec = Regex("").find(line)
            if (sec != null) { section = sec.groupValues[1].lowercase(); continue }
            val eq = line.indexOf('=')
            // Skips lines with no '=' and lines starting with '=', which would give an empty key.
            if (eq <= 0) continue
            // The key is lowercased but the value keeps its case. Splitting at the first '=' keeps
            // base64 padding, e.g. "PrivateKey = abc=" gives k "privatekey" and v "abc=".
            val k = line.substring(0, eq).trim().lowercase()
            val v = line.substring(eq + 1).trim()
            // Fields seen outside both sections are dropped. A repeated key overwrites the earlier
            // one, so several [Peer] sections merge into one map where the last value for each key
            // wins.
            when (section) {
                "interface" -> interfaceFields[k] = v
                "peer" -> peerFields[k] = v
            }
        }

        // PrivateKey and Address are required and throw via error() when absent. DNS defaults to
        // 1.1.1.1.
        val ifc = WgInterface(
            privateKey = interfaceFields["privatekey"] ?: error("PrivateKey missing"),
            address = interfaceFields["address"] ?: error("Address missing"),
            dns = interfaceFields["dns"] ?: "1.1.1.1",
            mtu = interfaceFields[""]?.toIntOrNull() ?: 1420,
        )
        // PublicKey and Endpoint are required. PresharedKey stays null when absent, AllowedIPs
        // becomes an empty string, and a missing or non-numeric PersistentKeepalive such as "off"
        // becomes 25.
        val peer = WgPeer(
            publicKey = peerFields["publickey"] ?: error("PublicKey missing"),
            endpoint = peerFields["endpoint"] ?: error("Endpoint missing"),
            presharedKey = peerFields["presharedkey"],
            allowedIPs = peerFields["allowedips"] ?: "",
            persistentKeepalive = peerFields["persistentkeepalive"]?.toIntOrNull() ?: 25,
        )
        val cfg = WireGuardConfig(ifc, peer)
        // The id is derived from the whole raw text. A blank displayName is ignored in favour of a
        // name built from the first 20 characters of the endpoint.
        return TunnelProfile.WireGuardProfile(
            id = importedProfileId("imported-wg", raw),
            displayName = displayName?.takeIf { it.isNotBlank() } ?: ("" + peer.endpoint.take(20)),
            source = ProfileSource.IMPORTED_WG,
            config = cfg,
        )
    }

    /**
     * SIP002 share link parse. Two forms supported:
     * - SIP002: base64url(method:password)@host:port[/?plugin=...]#tag
     * - Legacy: base64url(method:password@host:port)#tag
     */
    private fun parseSs(input: String, displayName: String?): TunnelProfile.OutlineProfile {
        val body = input.removePrefix("")
        // The tag is everything after the first '#', percent-decoded, e.g. "#My%20Server" becomes
        // "My Server".
        val hashIdx = body.indexOf('#')
        val mainPart = if (hashIdx >= 0) body.substring(0, hashIdx) else body
        val tag = if (hashIdx >= 0) body.substring(hashIdx + 1).percentDecode() else null

        val method: String
        val password: String
        val host: String
        val port: Int
        var plugin: String? = null

        // An '@' in the part before the tag selects the SIP002 form. The legacy form hides its '@'
        // inside base64.
        val atIdx = mainPart.indexOf('@')
        if (atIdx >= 0) {
            // SIP002: prefix is base64(userinfo), suffix is host:port[/?params]
            val userInfoEnc = mainPart.substring(0, atIdx)
            val afterAt = mainPart.substring(atIdx + 1)
            val slashIdx = afterAt.indexOf('/')
            val hostPort = if (slashIdx >= 0) afterAt.substring(0, slashIdx) else afterAt
            val paramsPart = if (slashIdx >= 0) afterAt.substring(slashIdx) else ""
            // The last ':' separates the port, so an IPv6 host keeps its inner colons. colonIdx >
            // 0 rejects an empty host, and a non-numeric port throws from toInt().
            val colonIdx = hostPort.lastIndexOf(':')
            require(colonIdx > 0) { "Invalid ss:// host:port" }
            host = hostPort.substring(0, colonIdx).trim(*charArrayOf())
            port = hostPort.substring(colonIdx + 1).toInt()
            // Userinfo may be base64url or plain percent-encoded. If base64 decoding throws, the
            // text is percent-decoded instead, so "aes-256-gcm:pass" is kept as is.
            val userInfo = try {
                Base64UrlCodec.decodeString(userInfoEnc)
            } catch (_: Exception) {
                userInfoEnc.percentDecode()
            }
            // The split is at the first ':', so a password may itself contain ':'.
            val methodPass = userInfo.indexOf(':')
            require(methodPass > 0) { "Invalid SIP002 userinfo" }
            method = userInfo.substring(0, methodPass)
            password = userInfo.substring(methodPass + 1)

            if (paramsPart.isNotEmpty()) {
                // Only the first plugin parameter is taken, up to the next '&', and then
                // percent-decoded.
                val q = Regex("[?&]plugin=([^&]+)").find(paramsPart)
                if (q != null) plugin = q.groupValues[1].percentDecode()
            }
        } else {
            // Legacy/base64: whole thing base64
            val userInfo = Base64UrlCodec.decodeString(mainPart)
            // userInfo is "method:password@host:port"
            val atIdx2 = userInfo.lastIndexOf('@')
            require(atIdx2 > 0) { "Invalid legacy ss://" }
            val up = userInfo.substring(0, atIdx2)
            val hostPort = userInfo.substring(atIdx2 + 1)
            val colonIdx = hostPort.lastIndexOf(':')
            require(colonIdx > 0) { "Invalid legacy ss:// host:port" }
            host = hostPort.substring(0, colonIdx).trim(*charArrayOf())
            port = hostPort.substring(colonIdx + 1).toInt()
            val methodPass = up.indexOf(':')
            require(methodPass > 0) { "Invalid legacy userinfo" }
            method = up.substring(0, methodPass)
            password = up.substring(methodPass + 1)
        }
        // accessKey keeps the complete input, including the fragment. The name is chosen in order:
        // a non-blank displayName, then the tag, then "Outline <host>".
        return TunnelProfile.OutlineProfile(
            id = importedProfileId("imported-outline", input),
            displayName = displayName?.takeIf { it.isNotBlank() } ?: tag ?: "Outline $host",
            source = ProfileSource.IMPORTED_OUTLINE,
            accessKey = input,
            method = method,
            password = password,
            host = host,
            port = port,
            plugin = plugin,
            tag = tag,
        )
    }

    /**
     * server, server_port, method and password must be present or decoding throws. tag is
     * optional.
     */
    @Serializable
    private data class OutlineJsonDto(
        val server: String,
        @SerialName("server_port") val serverPort: Int,
        val method: String,
        val password: String,
        val tag: String? = null,
    )

    /** Outline JSON config -> profile with an access key built from its fields (userinfo hex-encoded). */
    private fun parseOutlineJson(input: String, displayName: String?): TunnelProfile.OutlineProfile {
        val dto = json.decodeFromString<OutlineJsonDto>(input)
        val host = dto.server
        val port = dto.serverPort
        val method = dto.method
        val password = dto.password
        val tag = dto.tag
        val user = "$method:$password"
        /**
         * Each byte becomes two lowercase hex digits, high nibble first, e.g. "a:b" (0x61 0x3a
         * 0x62) becomes "613a62".
         */
        val encoded = user.encodeToByteArray().joinToString("") { b ->
            "0123456789abcdef"[(b.toInt() shr 4) and 0xF].toString() +
                "0123456789abcdef"[b.toInt() and 0xF].toString()
        }
        val rawAccessKey = "${encoded}@$host:$port" + (if (tag != null) "#$tag" else "")
        return TunnelProfile.OutlineProfile(
            id = importedProfileId("imported-outline", input),
            displayName = displayName?.takeIf { it.isNotBlank() } ?: tag ?: "Outline $host",
            source = ProfileSource.IMPORTED_OUTLINE,
            accessKey = rawAccessKey,
            method = method,
            password = password,
            host = host,
            port = port,
            plugin = null,
            tag = tag,
        )
    }
}
