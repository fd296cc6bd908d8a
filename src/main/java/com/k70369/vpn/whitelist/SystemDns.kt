package com.k70369.vpn.whitelist

import java.net.Inet6Address
import java.net.InetAddress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Label recorded for answers from the system resolver. */
const val DNS_SYSTEM = "system"

/**
 * Resolves [host] with the system resolver. A failed lookup gives a result with no addresses.
 */
suspend fun resolveSystemDns(host: String): DnsResult = withContext(Dispatchers.IO) {
    val addresses = runCatching { InetAddress.getAllByName(host).toList() }.getOrDefault(emptyList())
    val (v6, v4) = addresses.partition { it is Inet6Address }
    DnsResult(
        host = host,
        ipv4 = v4.mapNotNull { it.hostAddress },
        ipv6 = v6.mapNotNull { it.hostAddress?.substringBefore('%') },
        dnsServer = if (addresses.isEmpty()) DNS_FAILED else DNS_SYSTEM,
    )
}
