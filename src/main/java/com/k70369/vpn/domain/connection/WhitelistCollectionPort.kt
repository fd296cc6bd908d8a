package com.k70369.vpn.domain.connection

import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.WhitelistTargets

/**
 * Where [ConnectionPlanner] gets the whitelist: a fresh collection for the profile, and the last
 * collected list as the fallback when that comes back empty.
 */
interface WhitelistCollectionPort {
    suspend fun collect(profile: TunnelProfile): WhitelistTargets

    /** Null when nothing has been cached yet. */
    fun loadCached(): WhitelistTargets?
}
