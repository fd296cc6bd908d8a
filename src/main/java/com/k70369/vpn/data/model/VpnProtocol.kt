/*
 * Lists the three supported tunnel protocols, each carrying a short label for display.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

@Serializable
enum class VpnProtocol(val displayLabel: String) {
    WIREGUARD("WG"),
    OUTLINE("Outline"),
    XRAY("XRay")
}
