/*
 * Holds the IPv6 allowedIPs pair that composeEffectiveAllowedIPs appends for WireGuard.
 */
package com.k70369.vpn.domain.connection

object WireGuardRouting {

    const val IPV6_CATCH_ALL: String = "::/1, 8000::/1"
}
