/*
 * Serializable count of DNS failures with sample entries, defaulting to none.
 */
package com.k70369.vpn.logging

import kotlinx.serialization.Serializable

@Serializable
data class WhitelistBulkDnsDto(
    val failures: Int,
    val samples: List<DnsFailureSampleDto> = emptyList(),
)
