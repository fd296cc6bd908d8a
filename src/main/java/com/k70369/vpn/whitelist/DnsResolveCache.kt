/*
 * Keeps resolved results per host key for a fixed TTL, guarding the map with a coroutine Mutex.
 * The lock is held only for lookup and store, not while the loader runs, so concurrent misses on
 * one key may each run the loader, and the last store wins.
 */
package com.k70369.vpn.whitelist

import com.k70369.vpn.util.currentTimeMillis
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Simple TTL cache for DNS resolve results. Only results with at least one
 * address are cached.
 */
class DnsResolveCache(private val ttlMs: Long = CACHE_TTL_MS) {

    private data class Entry(val result: DnsResult, val expiresAtMs: Long)

    private val mutex = Mutex()
    private val entries = mutableMapOf<String, Entry>()

    suspend fun getOrPut(hostKey: String, loader: suspend () -> DnsResult): DnsResult {
        val now = currentTimeMillis()
        mutex.withLock {
            entries[hostKey]?.let { entry ->
                if (entry.expiresAtMs > now) return entry.result
            }
            // Removing the stale entry here means an empty reload leaves no entry for the key.
            entries.remove(hostKey)
        }
        val loaded = loader()
        if (isCacheable(loaded)) {
            mutex.withLock {
                entries[hostKey] = Entry(loaded, currentTimeMillis() + ttlMs)
            }
        }
        return loaded
    }

    private fun isCacheable(result: DnsResult): Boolean =
        result.ipv4.isNotEmpty() || result.ipv6.isNotEmpty()

    companion object {
        const val CACHE_TTL_MS = 60_000L
    }
}
