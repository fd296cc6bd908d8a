/*
 * Holds collected domains, IPv4 and IPv6 addresses and extra CIDR strings, and turns the address
 * parts into deduplicated CidrRoute values, which toWireGuardAllowedIPs joins with ", ". merge and
 * excludeIps return new instances and leave this one unchanged.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

@Serializable
data class WhitelistTargets(
    val domains: Set<String> = emptySet(),
    val ipv4: Set<String> = emptySet(),
    val ipv6: Set<String> = emptySet(),
    val extraCidrs: Set<String> = emptySet(),
    val collectedAt: Long = 0L
) {
    fun toCidrRoutes(): List<CidrRoute> {
        val routes = buildList {
            ipv4.forEach { add(CidrRoute(it, 32, false)) }
            ipv6.forEach { add(CidrRoute(it, 128, true)) }
            extraCidrs.forEach { cidr ->
                val (address, prefix) = cidr.split('/').let {
                    if (it.size == 2) it[0] to it[1].toIntOrNull()
                    else it[0] to null
                }
                val isV6 = address.contains(':')
                // A missing or unparsable prefix falls back to a single-host route
                val p = prefix ?: if (isV6) 128 else 32
                add(CidrRoute(address, p, isV6))
            }
        }
        // Routes are deduplicated by the text toCidrString produces, and the first occurrence is
        // kept.
        return routes.distinctBy { it.toCidrString() }
    }

    fun toWireGuardAllowedIPs(): String =
        toCidrRoutes().joinToString(", ") { it.toCidrString() }

    /**
     * Each set is a union, so shared entries collapse, and collectedAt keeps the later of the two
     * values.
     */
    fun merge(other: WhitelistTargets): WhitelistTargets = WhitelistTargets(
        domains = domains + other.domains,
        ipv4 = ipv4 + other.ipv4,
        ipv6 = ipv6 + other.ipv6,
        extraCidrs = extraCidrs + other.extraCidrs,
        collectedAt = maxOf(collectedAt, other.collectedAt)
    )

    fun excludeIps(exclude: Set<String>): WhitelistTargets = copy(
        ipv4 = ipv4 - exclude,
        ipv6 = ipv6 - exclude
    )

    /**
     * Domains are not checked, so an instance holding only domains counts as empty.
     */
    fun isEmpty(): Boolean = ipv4.isEmpty() && ipv6.isEmpty() && extraCidrs.isEmpty()

    companion object {
        val EMPTY = WhitelistTargets()
    }
}
