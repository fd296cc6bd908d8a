/*
 * Imports raw share links and outbound JSON through a CN-region ConfigImporter, builds each result
 * with XrayJsonBuilder and inspects the proxy outbound field by field. import throws on failure,
 * so a bad import fails the test with its cause, and proxyOutbound also checks the order of the
 * outbound tags. The last tests expect failures: malformed input of each kind, and WireGuard and
 * Outline imports refused in this region.
 */
package com.k70369.vpn.config

import com.k70369.vpn.data.model.ImportError
import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.VpnProtocol
import java.util.Base64
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Share links and outbound JSON imported as the debug import does, then built into Xray config. */
class XrayImportTest {
    /**
     * CN region, under which only Xray imports are accepted, as the last test shows.
     */
    private val importer = ConfigImporter(Region.CN)

    private fun import(raw: String, name: String? = null): TunnelProfile.XRayProfile =
        importer.importXRay(raw, name).getOrThrow()

    /** The built config's proxy outbound, checked to be the first of proxy/direct/block. */
    private fun proxyOutbound(profile: TunnelProfile.XRayProfile): JsonObject {
        val outbounds = Json.parseToJsonElement(XrayJsonBuilder.build(profile)).jsonObject["outbounds"]!!.jsonArray
        assertEquals(listOf("proxy", "direct", "block"), outbounds.map { it.jsonObject.str("tag") })
        return outbounds[0].jsonObject
    }

    /**
     * Each helper uses !!, so a missing key fails with NullPointerException instead of being
     * skipped; first takes element 0 of an array.
     */
    private fun JsonObject.obj(key: String) = this[key]!!.jsonObject
    private fun JsonObject.str(key: String) = this[key]!!.jsonPrimitive.content
    private fun JsonObject.first(key: String) = this[key]!!.jsonArray[0].jsonObject

    @Test
    fun vlessRealityGrpcLinkBuildsVlessOutbound() {
        val link = "vless://uuid-1@vl.example.com:443?security=reality&pbk=PUB&sid=ab&sni=www.example.org" +
            "&fp=firefox&type=grpc&serviceName=svc&mode=multi&flow=xtls-rprx-vision#My%20Node"
        val p = import(link)
        // The fragment gives the name, percent-decoded: %20 becomes a space.
        assertEquals("My Node", p.displayName)
        assertEquals("VLESS", p.schemeLabel)
        assertEquals("vl.example.com", p.serverHost)
        // The id depends on the link alone, so a re-import under another name keeps it.
        assertTrue(p.id.matches(Regex("imported-xray-[0-9a-f]{16}")))
        assertEquals(p.id, import(link, "other").id)

        val out = proxyOutbound(p)
        assertEquals("vless", out.str("protocol"))
        val server = out.obj("settings").first("vnext")
        assertEquals("vl.example.com", server.str("address"))
        // content reads "443" whether the builder wrote the port as a string or a number.
        assertEquals("443", server.str("port"))
        val user = server.first("users")
        assertEquals("uuid-1", user.str("id"))
        // The link names no encryption, and the built VLESS user still gets "none".
        assertEquals("none", user.str("encryption"))
        assertEquals("xtls-rprx-vision", user.str("flow"))
        val stream = out.obj("streamSettings")
        assertEquals("grpc", stream.str("network"))
        assertEquals("reality", stream.str("security"))
        val reality = stream.obj("realitySettings")
        assertEquals(listOf("www.example.org", "firefox", "PUB", "ab"),
            listOf("serverName", "fingerprint", "publicKey", "shortId").map { reality.str(it) })
        assertEquals("svc", stream.obj("grpcSettings").str("serviceName"))
        // mode=multi becomes multiMode true.
        assertEquals("true", stream.obj("grpcSettings").str("multiMode"))
    }

    @Test
    fun vmessLinkBuildsVmessOutboundWithTlsAndWs() {
        // The base64 JSON has aid as a number, an empty scy, tls in capitals and an alpn with
        // spaces and a trailing comma.
        val payload = """{"v":"2","ps":"vm node","add":"vm.example.com","port":"8443","id":"uuid-2","aid":2,""" +
            """"scy":"","net":"ws","tls":"TLS","sni":"s.example.com","host":"h.example.com","path":"/ws",""" +
            """"alpn":"h2, http/1.1,","type":"none"}"""
        val p = import("vmess://" + Base64.getEncoder().encodeToString(payload.toByteArray()))
        assertEquals("vm node", p.displayName)
        assertEquals("VMess", p.schemeLabel)
        // type "none" leaves no header type on the profile.
        assertNull(p.headerType)

        val out = proxyOutbound(p)
        assertEquals("vmess", out.str("protocol"))
        val server = out.obj("settings").first("vnext")
        assertEquals("8443", server.str("port"))
        val user = server.first("users")
        // aid 2 becomes alterId 2, and the empty scy becomes security "auto".
        assertEquals(listOf("uuid-2", "2", "auto"), listOf("id", "alterId", "security").map { user.str(it) })
        val stream = out.obj("streamSettings")
        assertEquals("ws", stream.str("network"))
        // "TLS" is written out lowercase.
        assertEquals("tls", stream.str("security"))
        val tls = stream.obj("tlsSettings")
        assertEquals("s.example.com", tls.str("serverName"))
        // alpn "h2, http/1.1," is split on commas and trimmed, and the empty last entry is
        // dropped.
        assertEquals(listOf("h2", "http/1.1"), tls["alpn"]!!.jsonArray.map { it.jsonPrimitive.content })
        assertEquals("/ws", stream.obj("wsSettings").str("path"))
        assertEquals("h.example.com", stream.obj("wsSettings").obj("headers").str("Host"))
    }

    @Test
    fun trojanLinkDecodesEscapesAndDropsRealityWithoutKey() {
        // The password and the fragment are percent-encoded UTF-8, "+" in the fragment is a space,
        // and the host is a bracketed IPv6 literal.
        val p = import("trojan://p%40ss%E5%AF%86@[2001:db8::1]:443?security=reality&sni=x.example.com" +
            "&type=tcp&headerType=http&host=t.example.com#%E8%8A%82%E7%82%B9+1")
        assertEquals("节点 1", p.displayName)
        assertEquals("Trojan", p.schemeLabel)
        // The brackets are removed from the host.
        assertEquals("2001:db8::1", p.host)

        val out = proxyOutbound(p)
        assertEquals("trojan", out.str("protocol"))
        val server = out.obj("settings").first("servers")
        assertEquals("p@ss密", server.str("password"))
        val stream = out.obj("streamSettings")
        // security=reality without pbk falls back to "none" here, while the same gap in a VLESS
        // link is rejected.
        assertEquals("none", stream.str("security"))
        val header = stream.obj("tcpSettings").obj("header")
        assertEquals("http", header.str("type"))
        // host= becomes the first entry of the HTTP request's Host header list.
        assertEquals("t.example.com", header.obj("request").obj("headers")["Host"]!!.jsonArray[0].jsonPrimitive.content)
    }

    @Test
    fun outboundJsonIsDeployedAsGivenUnderProxyTag() {
        // Protocol in capitals, alpn as a single string and a ws Host array whose first entry is
        // empty.
        val raw = """{"protocol":"VLESS","tag":"node-a","settings":{"vnext":[{"address":"o.example.com","port":"443",""" +
            """"users":[{"id":"u3","flow":"xtls-rprx-vision"}]}]},"streamSettings":{"network":"ws","security":"tls",""" +
            """"tlsSettings":{"serverName":"o.example.com","alpn":"h2"},"wsSettings":{"path":"/p","headers":{"Host":["","w.example.com"]}}}}"""
        val p = import(raw)
        // With no name given, the outbound's tag becomes the display name.
        assertEquals("node-a", p.displayName)
        assertEquals("vless", p.outboundProtocol)
        // The empty Host entry is skipped, so wsHost is "w.example.com".
        assertEquals(listOf("o.example.com", "w.example.com", "/p"), listOf(p.host, p.wsHost, p.wsPath))
        assertEquals(listOf("h2"), p.alpn)

        val out = proxyOutbound(p)
        val given = Json.parseToJsonElement(raw).jsonObject
        // Apart from the tag, the outbound is deployed exactly as given, capital "VLESS" and
        // string alpn included.
        assertEquals(given - "tag", out - "tag")
    }

    @Test
    fun malformedInputOfEachKindFails() {
        // One case per rule: VLESS without a user id, VLESS reality without pbk, VMess that isn't
        // JSON, port 0, port above 65535, an empty Trojan password, an unsupported outbound
        // protocol, an empty vnext and an ss link.
        val bad = listOf(
            "vless://vl.example.com:443?security=tls",
            "vless://u@vl.example.com:443?security=reality&sni=x",
            "vmess://" + Base64.getEncoder().encodeToString("not json".toByteArray()),
            "vmess://" + Base64.getEncoder().encodeToString("""{"id":"u","add":"h","port":"0"}""".toByteArray()),
            "trojan://pw@t.example.com:99999",
            "trojan://@t.example.com:443",
            """{"protocol":"shadowsocks","settings":{}}""",
            """{"protocol":"vless","settings":{"vnext":[]}}""",
            "ss://YWVzOnB3@h:1",
        )
        // The raw text serves as the assertion message, naming the case that didn't fail.
        for (raw in bad) assertTrue(raw, importer.importXRay(raw).isFailure)
    }

    @Test
    fun regionRejectsProtocolsItDoesNotSupport() {
        val err = importer.importWireGuard("[Interface]\nPrivateKey = k\n").exceptionOrNull()
        // The error is compared by equality, so it must carry WIREGUARD as its protocol.
        assertEquals(ImportError.UnsupportedInRegion(VpnProtocol.WIREGUARD), err)
        assertTrue(importer.importOutline("ss://x").exceptionOrNull() is ImportError.UnsupportedInRegion)
    }
}
