/*
 * Serializable DNS record: the dns_server JSON field is required, while host may be absent.
 */
package com.k70369.vpn.logging

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BiliDnsDto(
    val host: String? = null,
    @SerialName("dns_server")
    val dnsServer: String,
)
