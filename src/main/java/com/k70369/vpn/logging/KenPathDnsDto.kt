/*
 * Serializable triple of host, DNS server and path; dnsServer is serialized under the name
 * dns_server.
 */
package com.k70369.vpn.logging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class KenPathDnsDto(
    val host: String,
    @SerialName("dns_server") val dnsServer: String,
    val path: String
)
