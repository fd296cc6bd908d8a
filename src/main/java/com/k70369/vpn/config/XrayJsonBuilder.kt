/*
 * Turns a tunnel profile into one compact Xray configuration string. Each public build overload
 * picks or creates a single outbound tagged "proxy" and hands it to buildCommon. buildCommon wraps
 * that outbound with fixed logging, DNS, two loopback inbounds, direct and blackhole outbounds,
 * and routing rules. XRay profiles use either a backend-supplied outbound JSON or a protocol
 * builder, and each protocol builder shares buildStreamSettings for security and transport.
 * Outline profiles become Shadowsocks outbounds over plain TCP. The object keeps no mutable state
 * beyond the shared encoder and the allowed protocol set, so the order of calls does not matter.
 */
package com.k70369.vpn.config

import com.k70369.vpn.data.model.TunnelProfile
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Builds Xray config JSON directly from structured tunnel profiles.
 *
 * Supports VLESS, VMess and Trojan (all transport/security combos) as well as Shadowsocks.
 */
object XrayJsonBuilder {

    /**
     * Writes single-line output; this encoder parses backend outbounds and also encodes the final
     * root object.
     */
    private val json = Json { prettyPrint = false; encodeDefaults = false }

    /** Build complete Xray config JSON from any supported profile type. */
    fun build(profile: TunnelProfile, errorLogPath: String? = null): String = when (profile) {
        is TunnelProfile.XRayProfile -> build(profile, errorLogPath)
        is TunnelProfile.OutlineProfile -> build(profile, errorLogPath)
        is TunnelProfile.WireGuardProfile ->
            error("WireGuard profile 不走 libXray，请用 goBackend")
    }

    /** Build complete Xray config JSON from a structured profile. */
    fun build(profile: TunnelProfile.XRayProfile, errorLogPath: String? = null): String {
        // A non-blank raw outbound overrides every structured field of the profile, so host, uuid,
        // transport and security are all ignored in that case.
        val rawOutbound = profile.rawXrayOutboundJson
        if (!rawOutbound.isNullOrBlank()) {
            return buildCommon(buildBackendOutbound(rawOutbound), errorLogPath)
        }
        // The match is exact and case-sensitive, so "VMess", an empty string or any unknown value
        // falls through to a VLESS outbound.
        val outbound = when (profile.outboundProtocol) {
            "vless" -> buildVlessOutbound(profile)
            "vmess" -> buildVmessOutbound(profile)
            "trojan" -> buildTrojanOutbound(profile)
            else -> buildVlessOutbound(profile)
        }
        return buildCommon(outbound, errorLogPath)
    }

    /** Build complete Xray config JSON from a structured Shadowsocks profile. */
    fun build(profile: TunnelProfile.OutlineProfile, errorLogPath: String? = null): String {
        // Shadowsocks profiles have no raw-outbound path and always go through the fixed builder.
        return buildCommon(buildShadowsocksOutbound(profile), errorLogPath)
    }

    private fun buildCommon(proxyOutbound: JsonObject, errorLogPath: String?): String {
        val root = buildJsonObject {
            put("log", buildJsonObject {
                put("loglevel", JsonPrimitive("debug"))
                // Without a path only the log level is written, and no error or access file is
                // set.
                if (errorLogPath != null) {
                    put("error", JsonPrimitive(errorLogPath))
                    // Derives the access log path from the error log path: "/d/run_error.log"
                    // becomes "/d/run_access.log". If the suffix is absent, both logs get the same
                    // path.
                    put("access", JsonPrimitive(errorLogPath.replace("_error.log", "_access.log")))
                }
            })
            put("dns", buildDns())
            put("inbounds", buildInbounds())
            // The proxy outbound goes first because Xray uses the first outbound for traffic that
            // matches no rule. The tags "direct" and "block" are the names routing rules can point
            // to.
            put("outbounds", buildJsonArray {
                add(proxyOutbound)
                add(buildJsonObject {
                    put("tag", JsonPrimitive("direct"))
                    put("protocol", JsonPrimitive("freedom"))
                })
                add(buildJsonObject {
                    put("tag", JsonPrimitive("block"))
                    put("protocol", JsonPrimitive("blackhole"))
                })
            })
            put("routing", buildRouting())
        }
        return json.encodeToString(JsonObject.serializer(), root)
    }

    // ---- DNS ----

    private fun buildDns(): JsonObject = buildJsonObject {
        put("servers", buildJsonArray {
            // Server addresses come from DohConfig, with all IPv4 entries before IPv6. If both
            // lists are empty, the servers array is empty.
            for (ip in DohConfig.IPV4_DNS_IPS) add(JsonPrimitive(ip))
            for (ip in DohConfig.IPV6_DNS_IPS) add(JsonPrimitive(ip))
        })
    }

    // ---- Inbounds ----

    private fun buildInbounds(): JsonArray = buildJsonArray {
        // SOCKS5
        add(buildJsonObject {
            put("tag", JsonPrimitive("socks-in"))
            put("protocol", JsonPrimitive("socks"))
            // Both inbounds bind to loopback only, so ports 10808 and 10809 are reachable only
            // from the same device.
            put("listen", JsonPrimitive("127.0.0.1"))
            put("port", JsonPrimitive(10808))
            put("settings", buildJsonObject {
                // The SOCKS inbound needs no authentication and also relays UDP.
                put("auth", JsonPrimitive("noauth"))
                put("udp", JsonPrimitive(true))
            })
            put("sniffing", buildSniffing())
        })
        // HTTP proxy
        add(buildJsonObject {
            put("tag", JsonPrimitive("http-in"))
            put("protocol", JsonPrimitive("http"))
            put("listen", JsonPrimitive("127.0.0.1"))
            put("port", JsonPrimitive(10809))
            // The HTTP inbound carries no settings block, only sniffing.
            put("sniffing", buildSniffing())
        })
    }

    /**
     * Sniffing takes the destination domain from the HTTP Host header or the TLS SNI and uses it
     * for routing instead of the raw IP. Both inbounds share this block.
     */
    private fun buildSniffing() = buildJsonObject {
        put("enabled", JsonPrimitive(true))
        put("destOverride", buildJsonArray {
            add(JsonPrimitive("http"))
            add(JsonPrimitive("tls"))
        })
    }

    // ---- VLESS Outbound ----

    private fun buildVlessOutbound(p: TunnelProfile.XRayProfile) = buildJsonObject {
        // The tag must be "proxy" so the catch-all routing rule and the default-outbound position
        // both reach this outbound.
        put("tag", JsonPrimitive("proxy"))
        put("protocol", JsonPrimitive("vless"))
        put("settings", buildJsonObject {
            put("vnext", buildJsonArray {
                add(buildJsonObject {
                    put("address", JsonPrimitive(p.host))
                    put("port", JsonPrimitive(p.port))
                    put("users", buildJsonArray {
                        add(buildJsonObject {
                            put("id", JsonPrimitive(p.uuid))
                            put("encryption", JsonPrimitive(p.encryption))
                            // Flow is omitted when it is null or blank, rather than written as an
                            // empty string.
                            if (!p.flow.isNullOrBlank()) put("flow", JsonPrimitive(p.flow))
                            put("level", JsonPrimitive(0))
                        })
                    })
                })
            })
        })
        put("streamSettings", buildStreamSettings(p))
    }

    /** Takes a backend-supplied outbound as-is, only forcing its tag to "proxy". */
    private fun buildBackendOutbound(rawOutbound: String): JsonObject {
        // Throws if the string is not valid JSON or its top level is not an object. build does not
        // catch this, so the exception reaches the caller.
        val outbound = json.parseToJsonElement(rawOutbound).jsonObject
        // Matching is done in lowercase, so "VLESS" is accepted, while the original casing stays
        // in the output. A missing protocol gives null, which is not in the set, so require throws
        // IllegalArgumentException.
        val protocol = outbound["protocol"]?.jsonPrimitive?.content?.lowercase()
        require(protocol in SUPPORTED_BACKEND_PROTOCOLS) {
            "unsupported xray_outbound protocol: $protocol"
        }
        return buildJsonObject {
            // The tag is written first and the backend's own tag is skipped below. A tag such as
            // "out-1" therefore becomes "proxy" with no duplicate key, and every other key is
            // copied unchanged.
            put("tag", JsonPrimitive("proxy"))
            for ((key, value) in outbound) {
                if (key != "tag") put(key, value)
            }
        }
    }

    // ---- VMess Outbound ----

    private fun buildVmessOutbound(p: TunnelProfile.XRayProfile) = buildJsonObject {
        put("tag", JsonPrimitive("proxy"))
        put("protocol", JsonPrimitive("vmess"))
        put("settings", buildJsonObject {
            put("vnext", buildJsonArray {
                add(buildJsonObject {
                    put("address", JsonPrimitive(p.host))
                    put("port", JsonPrimitive(p.port))
                    put("users", buildJsonArray {
                        add(buildJsonObject {
                            put("id", JsonPrimitive(p.uuid))
                            put("alterId", JsonPrimitive(p.alterId))
                            // Falls back to "auto" when the profile has no VMess security value.
                            put("security", JsonPrimitive(p.vmessSecurity ?: "auto"))
                            put("level", JsonPrimitive(0))
                        })
                    })
                })
            })
        })
        // VMess and Trojan share the stream settings builder with VLESS.
        put("streamSettings", buildStreamSettings(p))
    }

    private fun buildTrojanOutbound(p: TunnelProfile.XRayProfile) = buildJsonObject {
        put("tag", JsonPrimitive("proxy"))
        put("protocol", JsonPrimitive("trojan"))
        put("settings", buildJsonObject {
            put("servers", buildJsonArray {
                add(buildJsonObject {
                    put("address", JsonPrimitive(p.host))
                    put("port", JsonPrimitive(p.port))
                    // Trojan reuses the profile's uuid field as its password.
                    put("password", JsonPrimitive(p.uuid))
                    put("level", JsonPrimitive(0))
                })
            })
        })
        put("streamSettings", buildStreamSettings(p))
    }

    private fun buildShadowsocksOutbound(p: TunnelProfile.OutlineProfile) = buildJsonObject {
        put("tag", JsonPrimitive("proxy"))
        put("protocol", JsonPrimitive("shadowsocks"))
        put("settings", buildJsonObject {
            put("servers", buildJsonArray {
                add(buildJsonObject {
                    put("address", JsonPrimitive(p.host))
                    put("port", JsonPrimitive(p.port))
                    put("method", JsonPrimitive(p.method))
                    put("password", JsonPrimitive(p.password))
                    // UDP-over-TCP is always off for Shadowsocks.
                    put("uot", JsonPrimitive(false))
                    put("level", JsonPrimitive(0))
                })
            })
        })
        // Shadowsocks always gets bare TCP stream settings, with no TLS and no transport block.
        put("streamSettings", buildJsonObject {
            put("network", JsonPrimitive("tcp"))
        })
    }

    /**
     * Unknown transport values get only the network key. TCP adds tcpSettings only when headerType
     * is "http".
     */
    private fun buildStreamSettings(p: TunnelProfile.XRayProfile) = buildJsonObject {
        put("network", JsonPrimitive(p.transport))
        // REALITY cannot work without a public key, so a profile with security "reality" and a
        // blank or null key is sent with security "none".
        val effectiveSecurity = if (p.security == "reality" && p.publicKey.isNullOrBlank()) {
            "none"
        } else {
            p.security
        }
        // Only "reality" and "tls" add a settings block; "none" or any other value adds nothing
        // here.
        put("security", JsonPrimitive(effectiveSecurity))

        // Security settings
        when (effectiveSecurity) {
            "reality" -> put("realitySettings", buildRealitySettings(p))
            "tls" -> put("tlsSettings", buildTlsSettings(p))
        }

        // Transport settings
        when (p.transport) {
            "ws" -> put("wsSettings", buildWsSettings(p))
            "httpupgrade" -> put("httpupgradeSettings", buildHttpUpgradeSettings(p))
            "grpc" -> put("grpcSettings", buildGrpcSettings(p))
            "xhttp" -> put("xhttpSettings", buildXhttpSettings(p))
            "tcp" -> if (p.headerType == "http") put("tcpSettings", buildTcpHttpHeader(p))
        }
    }

    // ---- Security ----

    private fun buildRealitySettings(p: TunnelProfile.XRayProfile) = buildJsonObject {
        // REALITY defaults the fingerprint to "chrome", whereas TLS omits the fingerprint when it
        // is unset.
        put("show", JsonPrimitive(false))
        p.sni?.let { put("serverName", JsonPrimitive(it)) }
        put("fingerprint", JsonPrimitive(p.fingerprint ?: "chrome"))
        // This key is always non-blank here, because buildStreamSettings drops to "none"
        // otherwise. The sni, shortId and spiderX values are added whenever they are non-null,
        // even if blank.
        p.publicKey?.let { put("publicKey", JsonPrimitive(it)) }
        p.shortId?.let { put("shortId", JsonPrimitive(it)) }
        p.spiderX?.let { put("spiderX", JsonPrimitive(it)) }
    }

    private fun buildTlsSettings(p: TunnelProfile.XRayProfile) = buildJsonObject {
        p.sni?.let { put("serverName", JsonPrimitive(it)) }
        // allowInsecure is always written, whether true or false.
        put("allowInsecure", JsonPrimitive(p.allowInsecure))
        p.fingerprint?.let { put("fingerprint", JsonPrimitive(it)) }
        // An empty ALPN list is omitted; otherwise the entries keep their order.
        p.alpn?.takeIf { it.isNotEmpty() }?.let { put("alpn", buildJsonArray { for (a in it) add(JsonPrimitive(a)) }) }
        // Blank ECH values are skipped, just like null ones.
        p.echConfigList?.takeIf { it.isNotBlank() }?.let { put("echConfigList", JsonPrimitive(it)) }
        p.echForceQuery?.takeIf { it.isNotBlank() }?.let { put("echForceQuery", JsonPrimitive(it)) }
    }

    // ---- Transport ----

    private fun buildWsSettings(p: TunnelProfile.XRayProfile) = buildJsonObject {
        // WebSocket, HTTPUpgrade and XHTTP all take their path and host from wsPath and wsHost,
        // and the path defaults to "/".
        put("path", JsonPrimitive(p.wsPath ?: "/"))
        // Unlike HTTPUpgrade and XHTTP, a blank but non-null wsHost here still produces a Host
        // header.
        p.wsHost?.let { host ->
            put("headers", buildJsonObject {
                put("Host", JsonPrimitive(host))
            })
        }
    }

    private fun buildHttpUpgradeSettings(p: TunnelProfile.XRayProfile) = buildJsonObject {
        put("path", JsonPrimitive(p.wsPath ?: "/"))
        p.wsHost?.takeIf { it.isNotBlank() }?.let { put("host", JsonPrimitive(it)) }
    }

    private fun buildXhttpSettings(p: TunnelProfile.XRayProfile) = buildJsonObject {
        put("path", JsonPrimitive(p.wsPath ?: "/"))
        p.wsHost?.takeIf { it.isNotBlank() }?.let { put("host", JsonPrimitive(it)) }
        // XHTTP reuses grpcMode as its mode string and passes it through unchanged.
        p.grpcMode?.takeIf { it.isNotBlank() }?.let { put("mode", JsonPrimitive(it)) }
    }

    private fun buildGrpcSettings(p: TunnelProfile.XRayProfile) = buildJsonObject {
        p.grpcServiceName?.let { put("serviceName", JsonPrimitive(it)) }
        // "multi" gives multiMode true, any other non-null value such as "gun" gives false, and
        // null leaves the key out.
        p.grpcMode?.let { put("multiMode", JsonPrimitive(it == "multi")) }
    }

    private fun buildTcpHttpHeader(p: TunnelProfile.XRayProfile) = buildJsonObject {
        put("header", buildJsonObject {
            put("type", JsonPrimitive("http"))
            p.wsHost?.let { host ->
                put("request", buildJsonObject {
                    put("headers", buildJsonObject {
                        put("Host", buildJsonArray { add(JsonPrimitive(host)) })
                    })
                })
            }
        })
    }

    // ---- Routing ----

    private fun buildRouting() = buildJsonObject {
        // AsIs matches rules against the domain or IP as given, without resolving domains first.
        put("domainStrategy", JsonPrimitive("AsIs"))
        put("rules", buildJsonArray {
            // LAN / private addresses go direct
            add(buildJsonObject {
                put("type", JsonPrimitive("field"))
                // Private, loopback and link-local ranges for IPv4 and IPv6 go straight out
                // through "direct".
                put("ip", buildJsonArray {
                    add(JsonPrimitive("10.0.0.0/8"))
                    add(JsonPrimitive("172.16.0.0/12"))
                    add(JsonPrimitive("192.168.0.0/16"))
                    add(JsonPrimitive("127.0.0.0/8"))
                    add(JsonPrimitive("169.254.0.0/16"))
                    add(JsonPrimitive("::1/128"))
                    add(JsonPrimitive("fc00::/7"))
                    add(JsonPrimitive("fe80::/10"))
                })
                put("outboundTag", JsonPrimitive("direct"))
            })
            // All other traffic -> proxy
            add(buildJsonObject {
                put("type", JsonPrimitive("field"))
                // Rules are checked in order, so only traffic not caught by the private-range rule
                // above reaches this catch-all to "proxy".
                put("network", JsonPrimitive("tcp,udp"))
                put("outboundTag", JsonPrimitive("proxy"))
            })
        })
    }

    /**
     * Shadowsocks is absent from this set, which is checked only for backend-supplied outbounds.
     */
    private val SUPPORTED_BACKEND_PROTOCOLS = setOf("vless", "vmess", "trojan")
}
