package com.k70369.vpn.whitelist

import com.k70369.vpn.data.remote.createDohHttpClient
import java.net.InetAddress
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import okhttp3.Dns

/**
 * OkHttp [Dns] over [CachedDohDnsResolver]: DoH first, the system resolver as fallback, results
 * cached. A host with no address at all fails with [UnknownHostException].
 */
object AndroidDohDns {
    private val resolver by lazy { CachedDohDnsResolver(DohDnsResolverCore(createDohHttpClient())) }

    fun okHttpDns(): Dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> {
            val result = runBlocking { resolver.resolve(hostname) }
            // The addresses are IP literals, so getByName makes no lookup.
            return result.all.map { InetAddress.getByName(it) }
                .ifEmpty { throw UnknownHostException("No address for $hostname") }
        }
    }
}
