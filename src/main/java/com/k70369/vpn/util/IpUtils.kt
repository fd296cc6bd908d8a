package com.k70369.vpn.util

import com.k70369.vpn.data.model.CidrRoute

/**
 * IP / CIDR helpers.
 */
object IpUtils {

    /** Format an IPv4 given as a 32-bit big-endian value into dotted-quad. */
    fun Long.toIpv4(): String = buildString {
        val ip = this@toIpv4
        append((ip shr 24) and 0xFF)
        append('.')
        append((ip shr 16) and 0xFF)
        append('.')
        append((ip shr 8) and 0xFF)
        append('.')
        append(ip and 0xFF)
    }

    /** True if [s] has four parts, each an integer in 0..255. */
    fun isIpv4(s: String): Boolean {
        val parts = s.split('.')
        return parts.size == 4 && parts.all { it.toIntOrNull()?.let { n -> n in 0..255 } ?: false }
    }

    /**
     * True if [s] looks like an IPv6 address: contains a colon and no dot.
     * Deliberately not a full RFC-5952 validator (no `::`-compression or
     * group-count checks).
     */
    fun isIpv6(s: String): Boolean = ':' in s && '.' !in s

    /** True if [s] is an IPv4 *or* IPv6 literal (see [isIpv4] / [isIpv6]). */
    fun isIp(s: String): Boolean = isIpv4(s) || isIpv6(s)

    /**
     * Parse an IPv4 (`1.2.3.4` / `1.2.3.4/24`) or IPv6 (`::1` / `2001::/64`)
     * bypass entry into a [CidrRoute] with the correct family and prefix default
     * (v4: 32, v6: 128). Returns null for unparseable input and for a prefix
     * outside the family's range.
     */
    fun parseCidr(s: String): CidrRoute? {
        val t = s.trim()
        val (addr, prefix) = if ('/' in t) {
            val idx = t.indexOf('/')
            val p = t.substring(idx + 1).toIntOrNull() ?: return null
            t.substring(0, idx) to p
        } else {
            t to (if (isIpv6(t)) 128 else if (isIpv4(t)) 32 else return null)
        }
        if (!isIpv6(addr) && !isIpv4(addr)) return null
        if (prefix !in 0..(if (isIpv6(addr)) 128 else 32)) return null
        return CidrRoute(addr, prefix, isIpv6(addr))
    }

    /**
     * Extract the host (no scheme/path/port) from a URL, IP, or bare host
     * string.
     */
    fun hostOf(raw: String): String {
        val noPath = raw.substringAfter("://", raw).substringBefore('/')
        return noPath.substringBeforeLast(':', noPath).trim('[', ']')
    }
}
