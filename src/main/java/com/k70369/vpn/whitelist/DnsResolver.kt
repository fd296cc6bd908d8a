package com.k70369.vpn.whitelist

/**
 * Domain → IP resolution.
 */
interface DnsResolver {

    /**
     * Either address list may be empty; all gives both families together.
     */
    suspend fun resolve(host: String): DnsResult

    /**
     * Diagnostic read of the DNS server recorded for [host].
     */
    fun getLastDnsServer(host: String): String = DnsServerTracker.get(host)
}
