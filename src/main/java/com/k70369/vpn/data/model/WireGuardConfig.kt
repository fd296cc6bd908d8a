/*
 * Serializable pairing of one WireGuard interface section with a single peer.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WireGuardConfig(
    val interfaceConfig: WgInterface,
    val peer: WgPeer,
)
