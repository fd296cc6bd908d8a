/*
 * Follows the VPN state stream and keeps the previous state in prev to act on transitions.
 * Reaching CONNECTED logs success, saves any pending profile id and sets the connected-since time.
 * Any other state clears that time, and a stop while in the foreground without a token causes a
 * kick-out.
 */
package com.k70369.vpn.ui.main

import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.logging.SlsLevel
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.currentTimeMillis
import kotlinx.coroutines.flow.FlowCollector

internal class VpnStateCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<VpnState> {
    private var prev: VpnState? = null

    override suspend fun emit(value: VpnState) {
        DebugLogger.log("VpnState", value.name)
        if (value == VpnState.CONNECTED) {
            if (prev != VpnState.CONNECTED) {
                // With connectStartMs at 10000 and the current time at 12500, dur is 2500 ms. A
                // value of 0 means no start was recorded, so dur is null.
                val dur = if (viewModel.connectStartMs > 0L) {
                    currentTimeMillis() - viewModel.connectStartMs
                } else {
                    null
                }
                viewModel.connectStartMs = 0L
                viewModel.sls.connection(
                    level = SlsLevel.INFO,
                    message = "VPN 已连线",
                    stage = "SUCCESS",
                    durationMs = dur,
                )
            }
            viewModel.pendingConnectedProfileId?.let { profileId ->
                viewModel.connectionStore.saveLastConnectedProfileId(profileId)
                viewModel.pendingConnectedProfileId = null
            }
            if (viewModel._connectedSinceMs.value == null) {
                // A stored since-time is reused rather than replaced, and only a freshly taken
                // time is written back through markConnected.
                val persisted = viewModel.connectionStore.getConnectedSinceMs()
                val sinceMs = persisted ?: currentTimeMillis()
                viewModel._connectedSinceMs.value = sinceMs
                if (persisted == null) {
                    viewModel.connectionStore.markConnected(sinceMs)
                }
            }
        } else {
            viewModel._connectedSinceMs.value = null
            if (prev == VpnState.CONNECTED || prev == VpnState.DISCONNECTING) {
                viewModel.connectionStore.clearConnected()
            }
            // prev != null skips the first emission, and prev != DISCONNECTED skips repeated
            // stops. A manual logout is also excluded.
            if (
                viewModel.isForeground &&
                !viewModel.manualLogoutInProgress &&
                prev != null &&
                prev != VpnState.DISCONNECTED
            ) {
                val authToken = viewModel.authRepository.getToken()
                if (authToken.isNullOrBlank()) {
                    DebugLogger.log("KickOut", "VPN runtime stopped with missing token → kick-out")
                    viewModel.kickOut()
                }
            }
        }
        prev = value
    }
}
