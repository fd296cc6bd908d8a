/*
 * Defines the saved VPN tunnel profiles as a sealed, serializable hierarchy with three variants:
 * WireGuard, XRay and Outline. Each variant's SerialName becomes its type tag when
 * kotlinx.serialization writes the polymorphic form, so stored profiles decode back to the right
 * subclass. Callers can read id, name, source, protocol, label and server host the same way for
 * every variant. Getter-only overrides have no backing field, so they are recomputed from stored
 * fields and never serialized.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed class TunnelProfile {
    abstract val id: String
    abstract val displayName: String
    abstract val source: ProfileSource
    abstract val protocol: VpnProtocol
    abstract val schemeLabel: String
    abstract val serverHost: String

    @Serializable
    @SerialName("wireguard")
    data class WireGuardProfile(
        override val id: String,
        override val displayName: String,
        override val source: ProfileSource,
        val config: WireGuardConfig,
    ) : TunnelProfile() {
        override val protocol: VpnProtocol get() = VpnProtocol.WIREGUARD
        override val schemeLabel: String get() = "WireGuard"
        override val serverHost: String get() = endpointHost
        val endpointHost: String get() = config.peer.endpoint.let {
            if (it.startsWith("[")) it.substringAfter('[').substringBefore(']') else it.substringBefore(':')
        }
    }

    @Serializable
    @SerialName("xray")
    data class XRayProfile(
        override val id: String,
        override val displayName: String,
        override val source: ProfileSource,
        val rawVlessUrl: String,
        val uuid: String,
        val host: String,
        val port: Int,
        val security: String,
        val transport: String,
        val encryption: String = "none",
        val flow: String? = null,
        val sni: String? = null,
        val fingerprint: String? = null,
        val alpn: List<String>? = null,
        val echConfigList: String? = null,
        val echForceQuery: String? = null,
        val publicKey: String? = null,
        val shortId: String? = null,
        val spiderX: String? = null,
        val wsHost: String? = null,
        val wsPath: String? = null,
        val grpcServiceName: String? = null,
        val grpcMode: String? = null,
        val headerType: String? = null,
        val allowInsecure: Boolean = false,
        val tag: String? = null,
        val outboundProtocol: String = "vless",
        val rawXrayOutboundJson: String? = null,
        val alterId: Int = 0,
        val vmessSecurity: String? = null,
    ) : TunnelProfile() {
        override val protocol: VpnProtocol get() = VpnProtocol.XRAY
        /**
         * Only "vmess" and "trojan" get their own labels; "vless" and any other value display as
         * VLESS.
         */
        override val schemeLabel: String
            get() = when (outboundProtocol) {
                "vmess" -> "VMess"
                "trojan" -> "Trojan"
                else -> "VLESS"
            }
        override val serverHost: String get() = host
        /**
         * Mirrors host, giving XRay the same endpointHost accessor that WireGuard has.
         */
        val endpointHost: String get() = host
    }

    @Serializable
    @SerialName("outline")
    data class OutlineProfile(
        override val id: String,
        override val displayName: String,
        override val source: ProfileSource,
        val accessKey: String,
        val method: String,      // 加密演算法
        val password: String,      // 密碼
        val host: String,          // 伺服器位址
        val port: Int,             // 伺服器連接埠
        val plugin: String? = null,
        val tag: String? = null,
    ) : TunnelProfile() {
        override val protocol: VpnProtocol get() = VpnProtocol.OUTLINE
        /**
         * Always labeled Shadowsocks, whatever the method or plugin.
         */
        override val schemeLabel: String get() = "Shadowsocks"
        override val serverHost: String get() = host
    }
}
