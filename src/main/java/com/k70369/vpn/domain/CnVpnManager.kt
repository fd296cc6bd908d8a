/*
 * Routes connect and teardown requests from BaseVpnManager to the XRay backend and records which
 * backend is marked active. dispatchConnect sends XRay profiles to XRayBackend and throws for
 * Outline or WireGuard profiles. teardownActiveBackend, onReconciledConnected and forceStopVpn
 * read or reset that marker, so a later disconnect takes the matching path. Heartbeat ownership is
 * reported as true only while XRAY is marked active.
 */
package com.k70369.vpn.domain

import android.content.Context
import com.k70369.vpn.android.xray.XRayBackend
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.util.DebugLogger

/**
 * CN flavor 路由层
 *
 * 支持 inbound：
 *  - XRayProfile → Backend.XRAY
 *  - Outline / WireGuard profile → 显式拒绝
 */
class CnVpnManager(context: Context) : BaseVpnManager(context, "https://api-host.example") {

    private enum class Backend { NONE, XRAY }

    /**
     * Marked volatile so that writes made in the suspend methods are visible to threads that read
     * runtimeOwnsSessionHeartbeat.
     */
    @Volatile private var activeBackend: Backend = Backend.NONE

    override val runtimeOwnsSessionHeartbeat: Boolean
        get() = activeBackend == Backend.XRAY

    override suspend fun dispatchConnect(applied: WhitelistAppliedProfile) {
        when (val profile = applied.profile) {
            is TunnelProfile.XRayProfile -> {
                val target = Backend.XRAY
                if (activeBackend != Backend.NONE && activeBackend != target) {
                    // When switching backend, cleanup the old backend before switching
                    DebugLogger.log("VpnManager", "switch backend $activeBackend -> $target, cleanup first")
                    try {
                        getXrayBackend().disconnect()
                    } catch (e: Exception) {
                        DebugLogger.log("VpnManager", "cleanup prev backend failed: ${e.message}")
                    }
                    activeBackend = Backend.NONE
                }
                // The marker is set before connect runs, so if connect throws it stays XRAY and a
                // later teardown still calls disconnect on the XRay backend.
                activeBackend = target
                getXrayBackend().connect(profile, applied)
            }
            is TunnelProfile.OutlineProfile,
            is TunnelProfile.WireGuardProfile -> {
                // CN flavor 不打包 Outline / Wireguard，这里属于防御性分支，直接 fail-fast
                error("CN flavor 不支持 ${applied.profile::class.simpleName}")
            }
        }
    }

    override fun onReconciledConnected() {
        // 探测到 xray 真在跑，反向标注 backend；后续 disconnect 会按 XRAY 路径关闭
        activeBackend = Backend.XRAY
    }

    override suspend fun teardownActiveBackend() {
        when (activeBackend) {
            Backend.XRAY -> {
                // The marker is cleared only after disconnect returns; if disconnect throws, it
                // stays XRAY and the next teardown tries the XRay path again.
                getXrayBackend().disconnect()
                activeBackend = Backend.NONE
            }
            // With no backend marked there is nothing to stop, so the state is published as
            // DISCONNECTED here, and repeated calls end in the same state.
            Backend.NONE -> {
                // idempotent
                _state.value = VpnState.DISCONNECTED
                activeBackend = Backend.NONE
            }
        }
    }

    override suspend fun forceStopVpn() {
        // The base stop runs first; the marker is cleared afterwards either way, so the next
        // connect starts from NONE.
        super.forceStopVpn()
        activeBackend = Backend.NONE
    }
}
