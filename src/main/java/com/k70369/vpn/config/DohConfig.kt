/*
 * Holds a fixed table of DNS-over-HTTPS resolvers, each reached by a literal IP address so no name
 * lookup is needed first, and derives the IPv4 resolver list from that table, while the IPv6 list
 * is kept on its own.
 */
package com.k70369.vpn.config

object DohConfig {
    data class DohServer(val ip: String, val url: String, val name: String)

    val DOH_SERVERS = listOf(
        DohServer("1.1.1.1", "https://1.1.1.1/dns-query", "Cloudflare"),
        DohServer("1.0.0.1", "https://1.0.0.1/dns-query", "Cloudflare-2"),
        DohServer("9.9.9.9", "https://9.9.9.9/dns-query", "Quad9"),
        DohServer("149.112.112.112", "https://149.112.112.112/dns-query", "Quad9-2"),
        DohServer("223.5.5.5", "https://223.5.5.5/dns-query", "AliDNS"),
        DohServer("223.6.6.6", "https://223.6.6.6/dns-query", "AliDNS-2"),
        DohServer("1.12.12.12", "https://1.12.12.12/dns-query", "DNSPod"),
        DohServer("120.53.53.53", "https://120.53.53.53/dns-query", "DNSPod-2"),
    )

    /**
     * Follows the order of DOH_SERVERS, so adding a server to the table also adds its IP here,
     * while IPV6_DNS_IPS must be edited by hand.
     */
    val IPV4_DNS_IPS: List<String> = DOH_SERVERS.map { it.ip }

    // IPv6 DNS servers (Cloudflare + Quad9)
    val IPV6_DNS_IPS: List<String> = listOf(
        "2606:4700:4700::1111", // Cloudflare
        "2606:4700:4700::1001", // Cloudflare-2
        "2620:fe::fe",          // Quad9
        "2620:fe::9",           // Quad9-2
    )
}
