/*
 * Serializable envelope for a server-list response; RemoteVpnRepository unwraps its servers list.
 */
package com.k70369.vpn.data.remote.dto

import com.k70369.vpn.data.model.VpnServer
import kotlinx.serialization.Serializable

@Serializable
data class ServerListResponseDto(val servers: List<VpnServer>)
