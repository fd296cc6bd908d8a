/*
 * Source of the VPN server list; implementations report failures through Result instead of
 * throwing.
 */
package com.k70369.vpn.data.repository

import com.k70369.vpn.data.model.VpnServer

interface VpnRepository {
    suspend fun getServers(): Result<List<VpnServer>>
}
