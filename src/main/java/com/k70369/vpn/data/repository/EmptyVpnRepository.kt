/*
 * Stub VpnRepository whose getServers always succeeds with an empty list.
 */
package com.k70369.vpn.data.repository

import com.k70369.vpn.data.model.VpnServer

class EmptyVpnRepository : VpnRepository {
    override suspend fun getServers(): Result<List<VpnServer>> = Result.success(emptyList())
}
