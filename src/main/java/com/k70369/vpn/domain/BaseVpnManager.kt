package com.k70369.vpn.domain

import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.k70369.vpn.android.xray.XRayBackend
import com.k70369.vpn.android.xray.XRayVpnService
import com.k70369.vpn.data.model.HandshakeLevel
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.util.DebugLogger
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Android 共用的 VpnManager：系统 VPN 授权、状态/事件流、与系统 VPN 状态对齐。
 *
 * 具体走哪个 backend 由子类的 [dispatchConnect] / [teardownActiveBackend] 决定。
 */
abstract class BaseVpnManager(
    context: Context,
    /** 会话接口 base url，交给 XRayVpnService 做会话心跳。 */
    private val sessionApiBaseUrl: String,
) : VpnManager {

    protected val context: Context = context.applicationContext

    protected val _state = MutableStateFlow(VpnState.DISCONNECTED)
    override val state: StateFlow<VpnState> = _state.asStateFlow()

    // XRay has no handshake to age, so the level stays at its freshest.
    private val _handshakeFreshness = MutableStateFlow(HandshakeLevel.BAR_4)
    override val handshakeFreshness: StateFlow<HandshakeLevel> = _handshakeFreshness.asStateFlow()

    // Buffered, because the XRay backend emits with tryEmit from a broadcast receiver.
    protected val _events = MutableSharedFlow<VpnEvent>(extraBufferCapacity = 16)
    override val events: SharedFlow<VpnEvent> = _events.asSharedFlow()

    /** The profile waiting for VPN consent; [retryConnect] connects it once consent is given. */
    @Volatile private var pendingApplied: WhitelistAppliedProfile? = null

    private var xrayBackend: XRayBackend? = null

    /** Starts [applied] on the backend that serves its profile. */
    protected abstract suspend fun dispatchConnect(applied: WhitelistAppliedProfile)

    /** Stops whichever backend is active and publishes DISCONNECTED. */
    protected abstract suspend fun teardownActiveBackend()

    /** Called when [reconcileWithSystem] finds a tunnel that is still running. */
    protected open fun onReconciledConnected() {}

    @Synchronized
    protected fun getXrayBackend(): XRayBackend =
        xrayBackend ?: XRayBackend(context, _state, _events, sessionApiBaseUrl).also { xrayBackend = it }

    override suspend fun connect(applied: WhitelistAppliedProfile) {
        // Without consent the profile is kept and the UI is asked to show the system dialog.
        if (VpnService.prepare(context) != null) {
            pendingApplied = applied
            DebugLogger.log(TAG, "VPN consent required")
            _events.emit(VpnEvent.PermissionRequired)
            return
        }
        pendingApplied = null
        try {
            dispatchConnect(applied)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DebugLogger.log(TAG, "connect failed: ${e.message}")
            _state.value = VpnState.ERROR
            _events.emit(VpnEvent.Error(e.message ?: "connect failed"))
        }
    }

    override suspend fun retryConnect() {
        val applied = pendingApplied ?: return
        // A dismissed consent dialog ends the attempt instead of asking again.
        if (VpnService.prepare(context) != null) {
            pendingApplied = null
            DebugLogger.log(TAG, "VPN consent denied")
            _state.value = VpnState.DISCONNECTED
            _events.emit(VpnEvent.Error("VPN permission denied"))
            return
        }
        connect(applied)
    }

    override suspend fun disconnect() {
        pendingApplied = null
        try {
            teardownActiveBackend()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            DebugLogger.log(TAG, "teardown failed (${e.message}), force stop")
            forceStopVpn()
        }
    }

    /**
     * Stops the VPN service outright, without waiting for its reply.
     */
    protected open suspend fun forceStopVpn() {
        runCatching { context.stopService(Intent(context, XRayVpnService::class.java)) }
        _state.value = VpnState.DISCONNECTED
    }

    /**
     * Returns the id of the tunnel the VPN service is running, after taking it over as CONNECTED;
     * null when no tunnel runs.
     */
    override suspend fun reconcileWithSystem(): String? {
        val tunnelId = XRayVpnService.activeTunnelId ?: return null
        DebugLogger.log(TAG, "reconcile: tunnel $tunnelId is running")
        getXrayBackend().rebindReceiver()
        onReconciledConnected()
        _state.value = VpnState.CONNECTED
        return tunnelId
    }

    override fun dispose() {
        pendingApplied = null
    }

    private companion object {
        const val TAG = "VpnManager"
    }
}
