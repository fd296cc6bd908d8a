/*
 * Lists the VPN connection lifecycle states, from disconnected through whitelist preparation to
 * connected, plus an error state.
 */
package com.k70369.vpn.data.model

enum class VpnState {
    DISCONNECTED,
    PREPARING_WHITELIST,
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    ERROR
}
