/*
 * Runs the VPN tunnel: a START intent builds a TUN interface with only the routes it carries,
 * starts XRay through XRayNative with the given JSON config, and starts a hev thread that moves
 * traffic between the TUN descriptor and XRay. START and STOP run one at a time on a single-thread
 * executor, and both lead to releaseTunnel, which cancels the heartbeat, stops hev, stops XRay and
 * closes the TUN descriptor, in that order. Results go out as STATUS broadcasts (connected, error,
 * disconnected) and DIAG text broadcasts, both limited to this app's package. When an API base URL
 * and a token are given, a coroutine sends a session heartbeat every 30 s and tears the tunnel
 * down with session_invalid once the backend ends the session.
 */
package com.k70369.vpn.android.xray

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import com.k70369.vpn.data.remote.ClientDeviceInfoProvider
import com.k70369.vpn.data.remote.ErrorCode
import com.k70369.vpn.data.remote.dto.ClientHeartbeatRequestDto
import com.k70369.vpn.data.remote.dto.resolveApiError
import com.k70369.vpn.data.remote.errorCodeOf
import com.k70369.vpn.data.remote.isLogoutCode
import com.k70369.vpn.domain.xray.HevSocks5Tunnel
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import java.net.InetAddress
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.koin.android.ext.android.inject
import org.koin.core.qualifier.named

/**
 * XRay VPN 服务：建 TUN 接口（只路由规划好的白名单路由）→ libXray 跑 XRay 配置 →
 * hev 把 TUN fd 上的流量转给 XRay 的 socks 入站。
 *
 * 由 [XRayBackend] 发 START / STOP，状态经 STATUS 广播回报，诊断文字经 DIAG 广播。
 * 带 token 启动时由本服务接管会话心跳；会话失效则断开并在 disconnected 回报中带 session_invalid。
 */
class XRayVpnService : VpnService() {

    /** True from the hev thread's start until nativeStart returns. */
    @Volatile
    internal var hevRunning: Boolean = false

    /** START and STOP run one after another on this thread. */
    private val control: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope; onDestroy cancels it,
     * which ends the heartbeat loop because the loop checks scope.isActive.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Unknown keys are ignored, so heartbeat replies with extra fields still parse.
     */
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    /**
     * Injected lazily by Koin; the "default" qualifier picks the client that appModule binds under
     * that name.
     */
    private val apiClient: HttpClient by inject(named("default"))
    private val deviceInfoProvider: ClientDeviceInfoProvider by inject()

    /**
     * Owned from establish() until releaseTunnel closes it; onDestroy reads it to tell whether a
     * tunnel is still up.
     */
    private var tun: ParcelFileDescriptor? = null
    /**
     * Cleared at the start of releaseTunnel, so a second release does not join the same thread
     * again.
     */
    private var hevThread: Thread? = null
    private var heartbeatJob: Job? = null

    /**
     * A null intent or any other action is ignored. START_NOT_STICKY keeps the system from
     * recreating the service after it is killed, so a tunnel only comes up through an explicit
     * START.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The intent is read on the control thread, so a START queued after a STOP sees the
            // tunnel already released.
            ACTION_START -> control.execute { startTunnel(intent) }
            ACTION_STOP -> control.execute { stopTunnel() }
        }
        return START_NOT_STICKY
    }

    /**
     * Queued behind any pending START, so a tunnel that is still being built is torn down once its
     * start finishes.
     */
    override fun onRevoke() {
        sendDiag("VPN revoked by system")
        control.execute { stopTunnel() }
    }

    override fun onDestroy() {
        // A tunnel still up when the service is destroyed is torn down here.
        if (tun != null) stopTunnel()
        // Tasks already queued still run after shutdown; later execute calls are refused.
        control.shutdown()
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Runs on the control thread. The steps are: check the config, release any old tunnel, build
     * the TUN interface, start XRay, start hev, then publish the tunnel id and "connected". Each
     * failure sends an "error" status and calls stopTunnel, so the receiver sees "error" followed
     * by "disconnected" and the service stops.
     */
    private fun startTunnel(intent: Intent) {
        val xrayJson = intent.getStringExtra(EXTRA_XRAY_JSON)
        val tunnelId = intent.getStringExtra(EXTRA_TUNNEL_ID)
        // A missing routes extra gives an empty array, and then addRoute is never called.
        val routes = intent.getStringArrayExtra(EXTRA_ROUTES).orEmpty()
        val apiBaseUrl = intent.getStringExtra(EXTRA_API_BASE_URL)
        val authToken = intent.getStringExtra(EXTRA_AUTH_TOKEN)
        if (xrayJson.isNullOrBlank()) {
            sendStatus("error", "START without xray_json")
            // stopTunnel, not a bare return, so the old tunnel released elsewhere is also reported
            // as disconnected and the service ends.
            stopTunnel()
            return
        }
        // A new START replaces a running tunnel without reporting it as disconnected.
        releaseTunnel()
        sendDiag("start tunnelId=$tunnelId routes=${routes.size} xray=${XRayNative.xrayVersion()}")
        try {
            // The IPv4 address gets a /30 prefix and the IPv6 address a /126 prefix.
            val builder = Builder()
                .setSession(SESSION_NAME)
                .setMtu(MTU)
                .addAddress(InetAddress.getByName(TUN_IPV4), 30)
                .addAddress(InetAddress.getByName(TUN_IPV6), 126)
            // The entries are IP literals, so getByName makes no lookup.
            routes.forEach { cidr ->
                builder.addRoute(InetAddress.getByName(cidr.substringBefore('/')), cidr.substringAfter('/').toInt())
            }
            // Null means the app is no longer prepared (consent withdrawn) or the system refused.
            val pfd = builder.establish()
            // pfd is null when establish() fails.
            if (pfd == null) {
                sendStatus("error", "VPN interface not established")
                stopTunnel()
                return
            }
            // Stored before XRay starts, so any failure below closes the interface through
            // stopTunnel.
            tun = pfd

            XRayNative.registerControllers(this)
            // The call takes the app's files directory path and the config JSON; its result is
            // checked with isSuccessResult and its error text taken with extractError.
            val result = XRayNative.runXrayFromJSON(filesDir.absolutePath, xrayJson)
            if (!XRayNative.isSuccessResult(result)) {
                sendStatus("error", "xray start failed: ${XRayNative.extractError(result)}")
                stopTunnel()
                return
            }

            // Forwards hev's diagnostic lines as DIAG broadcasts.
            HevSocks5Tunnel.diagLog = { sendDiag(it) }
            if (!HevSocks5Tunnel.ensureLoaded()) {
                sendStatus("error", "hev-jni not loaded")
                stopTunnel()
                return
            }
            // Only the raw int is handed to hev. tun still owns the descriptor, and releaseTunnel
            // closes it only after hev has been stopped.
            val fd = pfd.fd
            val yaml = HevSocks5Tunnel.buildYamlConfig(mtu = MTU)
            // Set on the control thread before the thread starts, so a releaseTunnel that runs
            // right after still calls nativeStop.
            hevRunning = true
            // runBlocking lets the suspend bridge run on a plain thread, which stays blocked for
            // the life of the tunnel.
            hevThread = thread(name = "hev-tunnel") { runBlocking { runHevBridge(fd, yaml) } }
        } catch (e: Exception) {
            Log.e(TAG, "start failed", e)
            sendStatus("error", "start failed: ${e::class.simpleName}: ${e.message}")
            stopTunnel()
            return
        }
        // Set only after every start step succeeded; BaseVpnManager.reconcileWithSystem reads it
        // to take over a running tunnel.
        activeTunnelId = tunnelId
        sendStatus("connected")
        // With either the URL or the token missing, the tunnel runs without a heartbeat.
        if (!apiBaseUrl.isNullOrBlank() && !authToken.isNullOrBlank()) {
            heartbeatJob = scope.launch { heartbeatLoop(apiBaseUrl, authToken) }
        }
    }

    /**
     * Tears the tunnel down and reports `disconnected`, with [sessionInvalid] and [sessionCode]
     * when the session heartbeat ended it. Safe to call when nothing runs.
     */
    @Synchronized
    internal fun stopTunnel(sessionInvalid: Boolean = false, sessionCode: String? = null) {
        releaseTunnel()
        sendStatus("disconnected", sessionInvalid = sessionInvalid, sessionCode = sessionCode)
        // The service ends after every stop, including the error paths in startTunnel.
        stopSelf()
    }

    /**
     * Both methods are synchronized on the service, and the lock is reentrant, so stopTunnel can
     * call releaseTunnel while onDestroy and the control thread never tear down at the same time.
     */
    @Synchronized
    private fun releaseTunnel() {
        // Cleared first, so reconciliation stops seeing the tunnel while teardown is still
        // running.
        activeTunnelId = null
        // Cancelled before anything else is stopped, so no further heartbeats go out for a tunnel
        // that is going away.
        heartbeatJob?.cancel()
        heartbeatJob = null
        val hev = hevThread
        hevThread = null
        if (hevRunning) {
            HevSocks5Tunnel.nativeStop()
            // A stop that lands before nativeStart blocks is lost, so it is repeated while the
            // thread still runs.
            if (hev != null && hev !== Thread.currentThread()) {
                // At most 20 waits of 100 ms, so teardown waits about 2 s for the hev thread
                // before it goes on to stop XRay.
                var tries = 0
                while (hev.isAlive && tries++ < HEV_STOP_TRIES) {
                    hev.join(HEV_STOP_WAIT_MS)
                    // Stops are repeated only while the thread is alive and has not yet reported
                    // that nativeStart returned.
                    if (hev.isAlive && hevRunning) HevSocks5Tunnel.nativeStop()
                }
            }
        }
        if (XRayNative.getXrayState()) {
            // A failed stopXray is reported as DIAG text only, and teardown continues to close the
            // TUN descriptor.
            runCatching { XRayNative.stopXray() }
                .onFailure { sendDiag("stopXray failed: ${it.message}") }
        }
        // Errors from close are ignored; tun is cleared either way.
        tun?.let { runCatching { it.close() } }
        tun = null
    }

    /**
     * The first heartbeat goes out at once, then one every 30 s. Network errors and rejections
     * that do not end the session are logged and retried on the next round.
     */
    private suspend fun heartbeatLoop(apiBaseUrl: String, token: String) {
        while (scope.isActive) {
            val invalidCode = runCatching { sendHeartbeat(apiBaseUrl, token) }
                .onFailure {
                    // Coroutine cancellation uses this exception type on the JVM, so rethrowing it
                    // lets releaseTunnel's cancel end the loop instead of being logged as a failed
                    // heartbeat.
                    if (it is CancellationException) throw it
                    sendDiag("heartbeat failed (will retry): ${it.message}")
                }
                .getOrNull()
            if (invalidCode != null) {
                sendDiag("heartbeat: session invalid code=${invalidCode.code}")
                // The stop is queued on the control thread so it keeps its order with START and
                // STOP commands. The loop returns because that stop cancels this job anyway.
                control.execute { stopTunnel(sessionInvalid = true, sessionCode = invalidCode.code) }
                return
            }
            delay(HEARTBEAT_INTERVAL_MS)
        }
    }

    /** Backend code of a session the heartbeat found invalid. */
    private data class InvalidSession(val code: String?)

    /**
     * POST /client/heartbeat with the session token; null while the session is valid.
     */
    private suspend fun sendHeartbeat(apiBaseUrl: String, token: String): InvalidSession? {
        val device = deviceInfoProvider.current()
        val response = apiClient.post("$apiBaseUrl/client/heartbeat") {
            contentType(ContentType.Application.Json)
            header(HttpHeaders.Authorization, "Bearer $token")
            setBody(ClientHeartbeatRequestDto(deviceId = device.deviceId, appVersion = device.appVersion))
        }
        val status = response.status.value
        /**
         * An unreadable body becomes "", which parses to no object below.
         */
        val body = runCatching { response.bodyAsText() }.getOrDefault("")
        /**
         * For a 2xx reply, {"online_status":"kicked"} gives InvalidSession("KICKED"),
         * {"kicked":false,"online_status":"online"} gives null, and a body that does not parse
         * also gives null, which counts as a valid session.
         */
        if (status in 200..299) {
            val obj = runCatching { json.parseToJsonElement(body).jsonObject }.getOrNull()
            val kicked = obj?.get("kicked")?.jsonPrimitive?.booleanOrNull == true ||
                obj?.get("online_status")?.jsonPrimitive?.contentOrNull == "kicked"
            return if (kicked) InvalidSession("KICKED") else null
        }
        /**
         * The error body and the HTTP status are mapped to an ErrorCode, which decides between
         * logout and retry.
         */
        val err = resolveApiError(body, json)
        val code = errorCodeOf(status, err?.code, err?.cooldownSec)
        // Only verdicts that end the session stop the tunnel; other failures are retried.
        if (!isLogoutCode(code)) throw IllegalStateException("HTTP $status ${err?.code.orEmpty()}")
        /**
         * Prefers the backend's own code; otherwise "KICKED" for ErrorCode.Kicked, else null.
         */
        return InvalidSession(err?.code ?: if (code is ErrorCode.Kicked) "KICKED" else null)
    }

    /**
     * The status and session_invalid extras are always set; message and session_code are added
     * only when they are non-null.
     */
    internal fun sendStatus(
        status: String,
        message: String? = null,
        sessionInvalid: Boolean = false,
        sessionCode: String? = null,
    ) {
        Log.d(TAG, "status=$status msg=$message")
        val intent = Intent(ACTION_STATUS).setPackage(packageName)
            .putExtra("status", status)
            .putExtra("session_invalid", sessionInvalid)
        if (message != null) intent.putExtra("message", message)
        if (sessionCode != null) intent.putExtra("session_code", sessionCode)
        sendBroadcast(intent)
    }

    internal fun sendDiag(message: String) {
        sendBroadcast(Intent(ACTION_DIAG).setPackage(packageName).putExtra("message", message))
    }

    companion object {
        private const val TAG = "XRayVpnService"

        const val ACTION_START = "com.k70369.vpn.xray.START"
        const val ACTION_STOP = "com.k70369.vpn.xray.STOP"
        const val ACTION_STATUS = "com.k70369.vpn.xray.STATUS"
        const val ACTION_DIAG = "com.k70369.vpn.xray.DIAG"

        const val EXTRA_XRAY_JSON = "xray_json"
        const val EXTRA_TUNNEL_ID = "tunnel_id"
        const val EXTRA_ROUTES = "routes"
        const val EXTRA_API_BASE_URL = "api_base_url"
        const val EXTRA_AUTH_TOKEN = "auth_token"

        /**
         * Shown to the user by the system as the VPN session's label.
         */
        private const val SESSION_NAME = "SeldaRen"
        /**
         * Also passed to hev's YAML config, so the interface and hev use the same MTU.
         */
        private const val MTU = 1420
        // The addresses hev's tunnel config names for tun0.
        private const val TUN_IPV4 = "10.111.223.1"
        private const val TUN_IPV6 = "fd00:b5b5:5b5b::1"

        /**
         * Together these bound the hev shutdown wait in releaseTunnel: 20 × 100 ms.
         */
        private const val HEV_STOP_TRIES = 20
        private const val HEV_STOP_WAIT_MS = 100L
        private const val HEARTBEAT_INTERVAL_MS = 30_000L

        /** Id of the tunnel this process runs, or null; read by reconciliation. */
        @Volatile
        var activeTunnelId: String? = null
            /**
             * Only this service writes it; other classes only read it.
             */
            private set
    }
}
