/*
 * Serializable server entry that pairs an id, name and protocol label with its tunnel profile.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

@Serializable
data class VpnServer(
    val id: String,
    val name: String,
    val protocolLabel: String,
    val profile: TunnelProfile
)
