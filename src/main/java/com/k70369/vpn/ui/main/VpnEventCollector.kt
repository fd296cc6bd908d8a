/*
 * Reacts to VPN engine events. An error is logged, resets the connect timer, is reported at ERROR
 * level and queues a VpnConnect snackbar error. A session-invalid event forces a kick-out with a
 * reason derived from its code. A permission request is only logged, and all other events are
 * ignored.
 */
package com.k70369.vpn.ui.main

import com.k70369.vpn.data.remote.errorCodeOf
import com.k70369.vpn.domain.VpnEvent
import com.k70369.vpn.logging.SlsLevel
import com.k70369.vpn.util.DebugLogger
import kotlinx.coroutines.flow.FlowCollector

internal class VpnEventCollector(
    private val viewModel: MainViewModel,
) : FlowCollector<VpnEvent> {

    override suspend fun emit(value: VpnEvent) {
        when (value) {
            is VpnEvent.Error -> {
                DebugLogger.log("VpnEvent", "Error: ${value.message}")
                // Zeroing connectStartMs stops a later CONNECTED state from reporting a duration
                // measured from this failed attempt.
                viewModel.connectStartMs = 0L
                viewModel.sls.connection(
                    level = SlsLevel.ERROR,
                    message = value.message,
                    stage = "VPN_ERROR",
                )
                // trySend does not suspend, so if the channel cannot take the error it is dropped.
                viewModel._errorEvent.trySend(MainError.VpnConnect(value.message))
            }
            is VpnEvent.PermissionRequired -> {
                DebugLogger.log("VpnEvent", "PermissionRequired (VpnService.prepare)")
            }
            is VpnEvent.SessionInvalid -> {
                DebugLogger.log("VpnEvent", "SessionInvalid code=${value.reasonCode} → kick-out")
                // The reason code is wrapped as if it came with HTTP status 401 and no cooldown
                // before it is mapped to a relogin reason.
                viewModel.kickOut(
                    reason = viewModel.reasonFromErrorCode(
                        errorCodeOf(
                            status = 401,
                            apiCode = value.reasonCode,
                            cooldownSec = null,
                        ),
                    ),
                )
            }
            else -> Unit
        }
    }
}
