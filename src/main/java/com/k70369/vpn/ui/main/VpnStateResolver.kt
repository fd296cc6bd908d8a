package com.k70369.vpn.ui.main

import com.k70369.vpn.data.model.VpnState

/**
 * Prevents UI from showing a false "disconnected" while connect flow is preparing.
 */
internal fun resolveVpnState(
    backendState: VpnState,
    preparing: Boolean,
): VpnState = if (preparing && backendState == VpnState.DISCONNECTED) {
    // DISCONNECTED is masked only while preparing; other states pass through unchanged.
    VpnState.PREPARING_WHITELIST
} else {
    backendState
}
