/*
 * Sealed import failures extending Throwable, so callers can throw them and match exhaustively on
 * both cases.
 */
package com.k70369.vpn.data.model

sealed class ImportError(message: String) : Throwable(message) {
    data object InvalidFormat : ImportError("Invalid config format")
    data class UnsupportedInRegion(val protocol: VpnProtocol) : ImportError("Protocol $protocol is not supported in current region")
}
