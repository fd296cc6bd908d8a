/*
 * Serializable DNS failure sample, where host and dns_server are both required JSON fields.
 */
package com.k70369.vpn.logging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DnsFailureSampleDto(
    val host: String,
    @SerialName("dns_server")
    val dnsServer: String,
)
