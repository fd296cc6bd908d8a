package com.k70369.vpn.domain

/** One-shot events from the VPN runtime, exposed through [VpnManager.events]. */
sealed class VpnEvent {
    data object Connected : VpnEvent()
    data object Disconnected : VpnEvent()
    data object Authenticated : VpnEvent()
    data object Traffic : VpnEvent()

    /** The system has not granted VPN consent yet; the UI asks for it and then retries. */
    data object PermissionRequired : VpnEvent()

    data class Error(val message: String) : VpnEvent()

    /** The session was rejected by the backend; [reasonCode] is its business code, if any. */
    data class SessionInvalid(val reasonCode: String?) : VpnEvent()
}
