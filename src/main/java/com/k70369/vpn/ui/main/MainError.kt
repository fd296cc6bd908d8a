package com.k70369.vpn.ui.main

/** One-shot VPN operational errors for Snackbar feedback. */
sealed class MainError {
    /**
     * Carries the backend's reason text, shown as-is in the snackbar.
     */
    data class VpnConnect(val reason: String) : MainError()
    object WhitelistEmpty : MainError()
    object ConnectTimeout : MainError()
    object GenericFailure : MainError()
}
