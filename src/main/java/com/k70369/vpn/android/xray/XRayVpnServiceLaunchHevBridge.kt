package com.k70369.vpn.android.xray

import android.util.Log
import com.k70369.vpn.domain.xray.HevSocks5Tunnel

private const val TAG = "XRayVpnService"

/**
 * Runs the blocking `HevSocks5Tunnel.nativeStart` on [fd]; it returns only
 * when the tunnel stops. A non-zero result is reported as an error and the
 * tunnel is stopped.
 */
internal suspend fun XRayVpnService.runHevBridge(fd: Int, yaml: String) {
    Log.d(TAG, "hev nativeStart fd=$fd")
    // An exception maps to -1 so it follows the error path below.
    val ret = runCatching { HevSocks5Tunnel.nativeStart(yaml, fd) }
        .onFailure { t ->
            sendDiag("hev nativeStart THROW ${t::class.qualifiedName}: ${t.message}")
            Log.e(TAG, "hev nativeStart threw", t)
        }
        .getOrElse { -1 }
    sendDiag("hev nativeStart returned=$ret (expected 0 by stop; non-0 = error)")
    // Cleared whatever the result, before any stopTunnel.
    hevRunning = false
    // Zero is a normal stop, so no status is sent.
    if (ret != 0) {
        sendStatus("error", "hev nativeStart ret=$ret")
        stopTunnel()
    }
}
