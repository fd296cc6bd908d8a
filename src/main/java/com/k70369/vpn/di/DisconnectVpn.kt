/*
 * Wraps a suspending disconnect so its exceptions never reach the caller.
 */
package com.k70369.vpn.di

import com.k70369.vpn.domain.VpnManager

/**
 * 断开当前连接，失败时忽略异常。
 */
internal suspend fun disconnectVpn(vpnManager: VpnManager) {
    runCatching { vpnManager.disconnect() }
}
