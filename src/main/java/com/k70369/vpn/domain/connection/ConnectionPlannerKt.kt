@file:JvmName("ConnectionPlannerKt")

package com.k70369.vpn.domain.connection

import com.k70369.vpn.data.model.CidrRoute
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.util.IpUtils

/**
 * WireGuard has no fallback routes; its fallback is the peer allowedIPs.
 */
fun defaultRoutesForProfile(profile: TunnelProfile): List<CidrRoute> = when (profile) {
    is TunnelProfile.WireGuardProfile -> emptyList()
    is TunnelProfile.OutlineProfile -> hostToSingleCidrRoute(profile.host)
    is TunnelProfile.XRayProfile -> hostToSingleCidrRoute(profile.host)
}

private fun hostToSingleCidrRoute(host: String): List<CidrRoute> {
    if (!IpUtils.isIp(host)) return emptyList()
    val isV6 = host.contains(':')
    val prefix = if (isV6) 128 else 32
    return listOf(CidrRoute(address = host, prefixLength = prefix, isIpv6 = isV6))
}

fun composeEffectiveAllowedIPs(profile: TunnelProfile, baseAllowedIPs: String): String {
    if (profile !is TunnelProfile.WireGuardProfile) return baseAllowedIPs
    // An entry ending in "::/1" (::/1 or 8000::/1) or "::/0" already routes IPv6, so the catch-all
    // is never added twice.
    val entries = baseAllowedIPs.split(',').map { it.trim() }
    if (entries.any { it.endsWith("::/1") || it.endsWith("::/0") }) return baseAllowedIPs
    return "$baseAllowedIPs, ${WireGuardRouting.IPV6_CATCH_ALL}"
}
