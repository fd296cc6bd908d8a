/*
 * Starts and stops XRayVpnService through intents and turns its status broadcasts into values on a
 * shared VpnState flow and VpnEvent emissions. connect builds the Xray JSON config, packs it with
 * tunnel id, routes, API base URL and any saved token into a start intent, registers the broadcast
 * receiver and sets CONNECTING. The receiver maps the "connected", "disconnected" and "error"
 * statuses to states; a disconnect flagged session_invalid also clears the saved token. disconnect
 * sets DISCONNECTING, sends STOP, waits for the receiver to complete disconnectSignal or for 1.5
 * s, then unregisters the receiver.
 */
package com.k70369.vpn.android.xray

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.core.content.ContextCompat
import com.k70369.vpn.config.XrayJsonBuilder
import com.k70369.vpn.data.local.AndroidTokenStorage
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.domain.VpnEvent
import com.k70369.vpn.domain.WhitelistAppliedProfile
import com.k70369.vpn.util.DebugLogger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * XRay 控制器。
 *
 * 通过广播接收 XRayVpnService 的状态,更新到 stateFlow。
 */
class XRayBackend(
    private val context: Context,
    private val stateFlow: MutableStateFlow<VpnState>,
    private val events: MutableSharedFlow<VpnEvent>,
    /**
     * 会话接口 base url,透传到 XRayVpnService。
     */
    private val sessionApiBaseUrl: String,
) {
    /**
     * Non-null only while disconnect is waiting, so a "disconnected" or "error" status at any
     * other time completes nothing; volatile because onReceive reads it while the suspending
     * disconnect writes it.
     */
    @Volatile private var disconnectSignal: CompletableDeferred<Unit>? = null
    /**
     * Keeps registration and unregistration from being done twice against the context.
     */
    private var registered: Boolean = false

    /**
     * Registered without a handler, so onReceive runs on the main thread.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            intent ?: return
            when (intent.action) {
                XRayVpnService.ACTION_STATUS -> {
                    val status = intent.getStringExtra("status")
                    val msg = intent.getStringExtra("message")
                    val sessionInvalid = intent.getBooleanExtra("session_invalid", false)
                    DebugLogger.log("XRay", "status=$status msg=$msg sessionInvalid=$sessionInvalid")
                    when (status) {
                        "connected" -> stateFlow.value = VpnState.CONNECTED
                        "disconnected" -> {
                            stateFlow.value = VpnState.DISCONNECTED
                            disconnectSignal?.complete(Unit)
                            // The token is cleared before SessionInvalid is emitted, so listeners
                            // already see no saved token.
                            if (sessionInvalid) {
                                // 会话失效:清除本地 token 并通知上层。
                                AndroidTokenStorage(context).clearToken()
                                val code = intent.getStringExtra("session_code")
                                // tryEmit does not suspend; if the flow has no room in its buffer,
                                // the event is not delivered.
                                events.tryEmit(VpnEvent.SessionInvalid(code))
                            }
                        }
                        "error" -> {
                            stateFlow.value = VpnState.ERROR
                            events.tryEmit(VpnEvent.Error(msg ?: "XRay error"))
                            // Error also ends a pending disconnect wait, just as a disconnected
                            // status does.
                            disconnectSignal?.complete(Unit)
                        }
                    }
                }
                XRayVpnService.ACTION_DIAG -> {
                    val msg = intent.getStringExtra("message").orEmpty()
                    DebugLogger.log("XRay", msg)
                }
            }
        }
    }

    fun connect(
        profile: TunnelProfile,
        applied: WhitelistAppliedProfile,
    ) {
        // Throws IllegalArgumentException before any intent is built or receiver registered.
        require(profile !is TunnelProfile.WireGuardProfile) { "WireGuard profile \u4e0d\u8d70 XRayBackend" }
        // Each route becomes a CIDR string and travels as a String array extra.
        val routes = applied.routes.map { it.toCidrString() }.toTypedArray()

        // Points Xray's error log at the app's private files directory.
        val errorLogPath = context.filesDir.absolutePath + "/xray_error.log"
        val jsonConfig = XrayJsonBuilder.build(profile, errorLogPath = errorLogPath)
        val tunnelId = when (profile) {
            is TunnelProfile.XRayProfile -> profile.id
            is TunnelProfile.OutlineProfile -> profile.id
            is TunnelProfile.WireGuardProfile -> profile.id
        }

        val intent = Intent(context, XRayVpnService::class.java).apply {
            action = XRayVpnService.ACTION_START
            putExtra(XRayVpnService.EXTRA_XRAY_JSON, jsonConfig)
            putExtra(XRayVpnService.EXTRA_TUNNEL_ID, tunnelId)
            putExtra(XRayVpnService.EXTRA_ROUTES, routes)
            putExtra(XRayVpnService.EXTRA_API_BASE_URL, sessionApiBaseUrl)
            // 有 token 时一并传给 service
            val token = AndroidTokenStorage(context).getToken()
            if (!token.isNullOrBlank()) putExtra(XRayVpnService.EXTRA_AUTH_TOKEN, token)
        }
        val protocolDiag = when (profile) {
            is TunnelProfile.XRayProfile ->
                "host=${profile.host}:${profile.port} security=${profile.security} transport=${profile.transport} flow=${profile.flow ?: "-"}"
            is TunnelProfile.OutlineProfile ->
                "host=${profile.host}:${profile.port} protocol=shadowsocks method=${profile.method}"
            is TunnelProfile.WireGuardProfile -> ""
        }
        DebugLogger.log("XRay", "startService $protocolDiag tunnelId=$tunnelId routes=${routes.size}")
        // The receiver is registered before startService, so a status sent as soon as the service
        // starts is not missed.
        try {
            ensureReceiver()
            context.startService(intent)
            stateFlow.value = VpnState.CONNECTING
        } catch (e: Exception) {
            // If startService throws (for example IllegalStateException while the app is in the
            // background), the receiver is dropped, the state becomes ERROR and an Error event is
            // emitted.
            unregisterReceiver()
            Log.e(TAG, "connect failed", e)
            DebugLogger.log("XRay", "connect FAIL -> ${e::class.simpleName}: ${e.message}")
            stateFlow.value = VpnState.ERROR
            events.tryEmit(VpnEvent.Error(e.message ?: "start XRay service failed"))
        }
    }

    /**
     * 重新注册状态广播接收器(已注册时不做任何事)。
     */
    fun rebindReceiver() {
        // Lets callers resume listening after disconnect has unregistered the receiver.
        ensureReceiver()
    }

    /**
     * 发 STOP + 等 STATUS=disconnected/error 回执或 1.5s 超时。
     */
    suspend fun disconnect() {
        // A fresh deferred per call, stored before STOP is sent so a quick reply can still
        // complete it.
        val signal = CompletableDeferred<Unit>()
        disconnectSignal = signal
        stateFlow.value = VpnState.DISCONNECTING

        val intent = Intent(context, XRayVpnService::class.java).apply {
            action = XRayVpnService.ACTION_STOP
        }
        try {
            context.startService(intent)
        } catch (e: Exception) {
            // STOP 发送失败时回退为直接 stopService。
            DebugLogger.log("XRay", "startService(STOP) 失败(${e::class.simpleName}),回退 stopService 强制停服")
            // Errors from stopService are swallowed so the timed wait below still runs.
            runCatching {
                context.stopService(intent)
            }
        }
        try {
            // If the reply comes after 300 ms, this returns then and the receiver has already set
            // the state; without a reply it gives up after 1500 ms.
            withTimeout(1500) { signal.await() }
        } catch (_: TimeoutCancellationException) {
            DebugLogger.log("XRay", "disconnect timeout (1500ms), force continue")
            // No reply will be heard after this, so the service is stopped outright and the state
            // leaves DISCONNECTING.
            runCatching { context.stopService(intent) }
            // Forced here because no receiver callback will move the state out of DISCONNECTING.
            stateFlow.value = VpnState.DISCONNECTED
        }
        disconnectSignal = null
        // After this, status broadcasts go unseen until connect or rebindReceiver registers again.
        unregisterReceiver()
    }

    private fun ensureReceiver() {
        if (registered) return
        val filter = IntentFilter().apply {
            addAction(XRayVpnService.ACTION_STATUS)
            addAction(XRayVpnService.ACTION_DIAG)
        }
        // 不导出:只接收本应用发出的广播
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        // Set only after a successful registration; an exception leaves the flag false.
        registered = true
    }

    private fun unregisterReceiver() {
        if (!registered) return
        // Any exception from the context is swallowed, and the flag is reset regardless.
        runCatching { context.unregisterReceiver(receiver) }
        registered = false
    }

    companion object {
        private const val TAG = "XRayBackend"
    }
}
