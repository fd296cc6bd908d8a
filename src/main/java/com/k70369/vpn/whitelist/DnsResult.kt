/*
 * Holds a host's resolved addresses and the label of the server that answered.
 */
package com.k70369.vpn.whitelist

data class DnsResult(
    val host: String,
    val ipv4: List<String>,
    val ipv6: List<String>,
    val dnsServer: String = DNS_UNKNOWN,
) {
    val all: List<String> get() = ipv4 + ipv6
}
