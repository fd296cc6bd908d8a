/*
 * Serializable IP route in CIDR form, flagged as IPv4 or IPv6.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

@Serializable
data class CidrRoute(
    val address: String,
    val prefixLength: Int,
    val isIpv6: Boolean,
) {
    fun toCidrString() = "$address/$prefixLength"
}
