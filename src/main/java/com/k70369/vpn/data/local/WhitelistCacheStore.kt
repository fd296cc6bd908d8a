/*
 * Caches the last saved WhitelistTargets; getLast is nullable, so callers must handle an empty
 * cache.
 */
package com.k70369.vpn.data.local

import com.k70369.vpn.data.model.WhitelistTargets

interface WhitelistCacheStore {
    fun getLast(): WhitelistTargets?

    fun saveLast(targets: WhitelistTargets)
}
