package com.k70369.vpn.data.model

/**
 * The region a flavour is built for, with the tunnel protocols that may be imported and used
 * there. CN allows XRay only.
 */
enum class Region(private val protocols: Set<VpnProtocol>) {
    CN(setOf(VpnProtocol.XRAY));

    fun supports(protocol: VpnProtocol): Boolean = protocol in protocols
}
