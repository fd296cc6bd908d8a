/*
 * Serializable WireGuard interface settings; DNS and MTU take their defaults when absent from
 * input.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WgInterface(
    val privateKey: String,
    val address: String,
    val dns: String = "1.1.1.1",
    val mtu: Int = 1280
)
