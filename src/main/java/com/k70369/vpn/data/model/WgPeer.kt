package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

/**
 * endpoint is "host:port"; the profile's endpointHost is the part before the first ':'.
 */
@Serializable
data class WgPeer(
    val publicKey: String,
    val endpoint: String,
    val presharedKey: String? = null,
    val allowedIPs: String,
    val persistentKeepalive: Int
)
