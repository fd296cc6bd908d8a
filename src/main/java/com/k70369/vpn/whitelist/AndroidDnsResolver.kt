package com.k70369.vpn.whitelist

import com.k70369.vpn.data.remote.createDohHttpClient

/**
 * The app's [DnsResolver]: DoH across [com.k70369.vpn.config.DohConfig]'s servers with system DNS
 * as fallback, results cached for a minute.
 */
class AndroidDnsResolver : DnsResolver {

    // Built on first use, so creating the resolver opens no client.
    private val resolver by lazy { CachedDohDnsResolver(DohDnsResolverCore(createDohHttpClient())) }

    override suspend fun resolve(host: String): DnsResult = resolver.resolve(host)
}
