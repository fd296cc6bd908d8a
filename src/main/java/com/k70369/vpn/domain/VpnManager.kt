/*
 * Contract for a VPN controller that exposes state, handshake freshness and events as flows, with
 * suspend connect, retry and disconnect; by default it does not own the heartbeat and reconcile
 * returns null.
 */
package com.k70369.vpn.domain

import com.k70369.vpn.data.model.HandshakeLevel
import com.k70369.vpn.data.model.VpnState
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

interface VpnManager {
    val state: StateFlow<VpnState>
    val handshakeFreshness: StateFlow<HandshakeLevel>
    val events: SharedFlow<VpnEvent>

    suspend fun connect(applied: WhitelistAppliedProfile)

    suspend fun retryConnect()

    suspend fun disconnect()

    val runtimeOwnsSessionHeartbeat: Boolean
        get() = false

    suspend fun reconcileWithSystem(): String? = null

    fun dispose()
}
