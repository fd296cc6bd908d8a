/*
 * Keeps a capped, case-insensitive map from host to the DNS source label that resolved it, such as
 * the DNS_* constants. Both record and get lowercase the host with Locale.ROOT and block the
 * calling thread on one shared coroutine Mutex around the LinkedHashMap, which serializes access
 * from any thread.
 */
package com.k70369.vpn.whitelist

import java.util.Locale
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

const val DNS_UNKNOWN = "unknown" // default

const val DNS_DOMAIN_HTTP = "domain_http"

const val DNS_LITERAL = "literal"

const val DNS_FAILED = "failed"

object DnsServerTracker {

    private val mutex = Mutex()
    private val map = LinkedHashMap<String, String>()
    private const val MAX_ENTRIES = 512

    fun record(host: String, dnsServer: String) {
        runBlocking {
            mutex.withLock {
                val lower = host.lowercase(Locale.ROOT)
                // Re-recording a known host replaces its label but keeps its first insertion slot,
                // so it is still evicted in that order.
                map[lower] = dnsServer
                // Drop the oldest inserted entries once the cap is exceeded.
                while (map.size > MAX_ENTRIES) {
                    val first = map.entries.firstOrNull() ?: break
                    map.remove(first.key)
                }
            }
        }
    }

    fun get(host: String): String =
        runBlocking {
            mutex.withLock {
                // Hosts never recorded, or already evicted, read as DNS_UNKNOWN.
                map[host.lowercase(Locale.ROOT)] ?: DNS_UNKNOWN
            }
        }
}
