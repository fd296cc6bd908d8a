/*
 * Resolves a host name to IPv4 and IPv6 addresses. IP literals are returned as they are and skip
 * the cache. Other names go through a per-host cache whose loader tries DoH first, then system
 * DNS, and finally yields an empty result marked failed. Every returned result, cached or fresh,
 * has its server label recorded in DnsServerTracker.
 */
package com.k70369.vpn.whitelist

import com.k70369.vpn.util.IpUtils

/**
 * Cached resolver: DoH first, system DNS as fallback, and the server that
 * answered is recorded in [DnsServerTracker].
 */
class CachedDohDnsResolver(
    private val dohCore: DohDnsResolverCore,
    private val cache: DnsResolveCache = DnsResolveCache(),
) {

    suspend fun resolve(host: String): DnsResult {
        if (IpUtils.isIpv4(host)) {
            val result = DnsResult(host, listOf(host), emptyList(), DNS_LITERAL)
            DnsServerTracker.record(host, result.dnsServer)
            return result
        }
        if (IpUtils.isIpv6(host)) {
            val result = DnsResult(host, emptyList(), listOf(host), DNS_LITERAL)
            DnsServerTracker.record(host, result.dnsServer)
            return result
        }
        // Lowercasing makes the cache key case-insensitive, while the loaders still receive the
        // host as given.
        val result = cache.getOrPut(host.lowercase()) {
            // Primary: DoH
            val doh = dohCore.resolve(host)
            if (doh.ipv4.isNotEmpty() || doh.ipv6.isNotEmpty()) return@getOrPut doh

            // Fallback: system DNS
            val sys = resolveSystemDns(host)
            if (sys.ipv4.isNotEmpty() || sys.ipv6.isNotEmpty()) return@getOrPut sys

            DnsResult(host, emptyList(), emptyList(), DNS_FAILED)
        }
        DnsServerTracker.record(host, result.dnsServer)
        return result
    }
}
