/*
 * Bundles three optional DNS diagnostic results into one serializable record, any of which may be
 * absent.
 */
package com.k70369.vpn.logging

import kotlinx.serialization.Serializable

@Serializable
data class WhitelistDnsDiagnostics(
    val ken: KenPathDnsDto? = null,
    val bili: BiliDnsDto? = null,
    val whitelist: WhitelistBulkDnsDto? = null,
)
