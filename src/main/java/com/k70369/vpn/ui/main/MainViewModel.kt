/*
 * Drives the main screen. It merges the VPN manager's state with a local whitelist-preparing flag
 * into one displayed state, passes the server list flows through from the controller, and sends
 * one-shot errors and relogin reasons through conflated channels. A connect tap first runs a
 * reconnect under a mutex to refresh the primary configuration, then the connection planner, then
 * hands the applied profile to the manager; the later Connected event saves that profile as last
 * connected. While in the foreground, a heartbeat loop checks the session unless the VPN runtime
 * owns that check, and logout codes from heartbeat or reconnect end in kickOut. Logout sets a flag
 * that makes the init collectors ignore all further input.
 */
package com.k70369.vpn.ui.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.k70369.vpn.data.local.ConnectionStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.UserIdentityStore
import com.k70369.vpn.data.model.ConnectionInfo
import com.k70369.vpn.data.model.HandshakeLevel
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.model.VpnServer
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.data.remote.ErrorCode
import com.k70369.vpn.data.remote.isLogoutCode
import com.k70369.vpn.data.remote.LoginException
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController
import com.k70369.vpn.domain.VpnEvent
import com.k70369.vpn.domain.VpnManager
import com.k70369.vpn.domain.connection.ConnectionPlanner
import com.k70369.vpn.logging.NoOpSlsTelemetry
import com.k70369.vpn.logging.SlsLevel
import com.k70369.vpn.logging.SlsTelemetry
import com.k70369.vpn.ui.main.components.EnvironmentKind
import com.k70369.vpn.ui.main.components.nextEnvironment
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.JwtDecoder
import com.k70369.vpn.util.currentTimeMillis
import com.k70369.vpn.whitelist.PublicIpProvider
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 主界面 VM:
 * - 协调连接意图与连接准备
 * - 维护 VPN 是否需要 PREPARING 白名单的准备态
 * - 通过 events 向 UI 暴露一次性错误
 * - 用户 token 恢复 / reconnect / heartbeat 会话治理
 */
class MainViewModel(
    internal val authRepository: AuthRepository,
    private val vpnManager: VpnManager,
    private val merchantConfigStore: MerchantConfigStore,
    private val connectionPlanner: ConnectionPlanner,
    private val serverListController: ServerListController,
    internal val connectionStore: ConnectionStore,
    private val connectionSource: ConnectionSource,
    private val userIdentityStore: UserIdentityStore,
    private val publicIpProvider: PublicIpProvider,
    internal val sls: SlsTelemetry = NoOpSlsTelemetry,
) : ViewModel() {

    /**
     * Holds merchant account and user id, which init fills, and the public IP, which the probe
     * launched at the end of init fills.
     */
    private val _uiState = MutableStateFlow(MainUiState())
    val uiState: StateFlow<MainUiState> = _uiState.asStateFlow()

    /**
     * These are the controller's own flows, passed through as they are. Selection changes happen
     * in the controller through selectServer, resetToPrimaryServer and applyReconciledSelection.
     */
    val servers: StateFlow<List<VpnServer>> = serverListController.servers
    val selectedServer: StateFlow<VpnServer?> = serverListController.selectedServer
    val isLoadingServers: StateFlow<Boolean> = serverListController.isLoading
    val serverLoadError: StateFlow<String?> = serverListController.serverLoadError

    /**
     * True from the start of startConnect's planning until the planner reports CollectDone,
     * planning throws or ends, kickOut runs, or the debug UI is hidden. While it is true, it hides
     * whatever state the manager reports.
     */
    private val _preparingWhitelist = MutableStateFlow(false)

    /**
     * Example: the manager reports CONNECTING while the flag is true, so the result is
     * PREPARING_WHITELIST; once the flag turns false, CONNECTING shows through. Eager sharing
     * keeps vpnState.value current for the reads in toggleVpn and the heartbeat even when no UI
     * collects it.
     */
    val vpnState: StateFlow<VpnState> = combine(
        vpnManager.state,
        _preparingWhitelist,
    ) { manager, preparing ->
        when {
            preparing -> VpnState.PREPARING_WHITELIST
            else -> manager
        }
    }
        .stateIn(viewModelScope, SharingStarted.Eagerly, VpnState.DISCONNECTED)

    /**
     * The starting environment is a random entry; shuffleEnvironment then moves through
     * nextEnvironment.
     */
    private val _environment = MutableStateFlow(EnvironmentKind.entries.random())
    val environment: StateFlow<EnvironmentKind> = _environment.asStateFlow()

    /**
     * Set on a Connected event and cleared on Disconnected. The heartbeat compares it before and
     * after a request to tell whether the same connection is still up.
     */
    internal val _connectedSinceMs = MutableStateFlow<Long?>(null)
    val connectedSinceMs: StateFlow<Long?> = _connectedSinceMs.asStateFlow()
    val handshakeFreshness: StateFlow<HandshakeLevel> =
        vpnManager.handshakeFreshness

    /**
     * With CONFLATED, only the latest unread error is kept. trySend never suspends and replaces
     * any older unread one. receiveAsFlow hands each error to a single collector once.
     */
    internal val _errorEvent = Channel<MainError>(Channel.CONFLATED)
    val errorEvent: Flow<MainError> = _errorEvent.receiveAsFlow()

    /**
     * Follows the same conflated, single-delivery rule as the error channel, for reasons that
     * require a new login.
     */
    private val _reloginRequired = Channel<MainReloginReason>(Channel.CONFLATED)
    val reloginRequired: Flow<MainReloginReason> = _reloginRequired.receiveAsFlow()

    /**
     * reconnectMutex lets only one pre-connect reconnect and configuration save run at a time.
     * heartbeatMutex keeps the throttle check and the update of lastHeartbeatAttemptMs in one
     * heartbeat from interleaving with another.
     */
    private val reconnectMutex = Mutex()
    private val heartbeatMutex = Mutex()
    /**
     * The running foreground loop, or null. onAppForeground does not start a second loop while
     * this one is active.
     */
    private var heartbeatJob: Job? = null
    /**
     * Zero means no attempt yet. It is set only just before a request goes out, so skipped checks
     * do not move it.
     */
    private var lastHeartbeatAttemptMs: Long = 0L
    internal var isForeground: Boolean = false
    /**
     * Follows the debug UI visibility. While it is false, startConnect lets only the primary
     * profile connect.
     */
    private var customConnectionsAllowed: Boolean = true

    /**
     * Once true, both collectors in init drop every event and state. Nothing in this class sets it
     * back to false.
     */
    internal var manualLogoutInProgress: Boolean = false
    /**
     * Zero until a connect is dispatched. kickOut resets it; the Connected handler does not.
     */
    internal var connectStartMs: Long = 0L
    /**
     * Profile id handed to connect, waiting for Connected to persist it. Disconnected, kickOut,
     * logout, debug-off and a reconciled tunnel all clear it.
     */
    internal var pendingConnectedProfileId: String? = null

    init {
        val cfg = merchantConfigStore.current()
        val merchantOk = cfg.isConfigured
        // May also save a recovered login account into the merchant config as a side effect.
        val displayAccount = resolveDisplayAccount(cfg)
        _uiState.update {
            it.copy(
                merchantAccount = displayAccount,
                userId = userIdentityStore.getOrCreateUserId(),
            )
        }
        DebugLogger.log(
            "Init",
            "MainViewModel ready. merchant.configured=${cfg.isConfigured} account='${cfg.account}' keyLen=${cfg.key.length} merchantOk=$merchantOk",
        )
        // Without merchant config, the token is cleared and relogin is requested. Server loading
        // and reconcile are both skipped.
        if (!merchantOk) {
            viewModelScope.launch { authRepository.clearToken() }
            _reloginRequired.trySend(MainReloginReason.MerchantMissing)
        }
        if (merchantOk) {
            // Returns true when the primary is already listed or was restored from the store. Only
            // otherwise does the controller load servers.
            val restored = restorePrimaryFromStoreIfNeeded()
            if (!restored) {
                serverListController.loadServers()
            }
        }

        viewModelScope.launch {
            vpnManager.events.collect { event ->
                if (manualLogoutInProgress) return@collect
                when (event) {
                    is VpnEvent.Connected -> {
                        _connectedSinceMs.value = currentTimeMillis()
                        // Only connects dispatched by startConnect set a pending id. Clearing it
                        // after saving stops a later Connected from saving it again.
                        val profileId = pendingConnectedProfileId
                        if (profileId != null) {
                            connectionStore.saveLastConnectedProfileId(profileId)
                            pendingConnectedProfileId = null
                            serverListController.applyReconciledSelection(profileId)
                            val saved = connectionStore.lastConnectedProfileId
                            DebugLogger.log("Connect", "saved last profile on Connected: $saved")
                        }
                        // Example: dispatch at 10,000 ms and Connected at 19,000 ms give elapsed
                        // 9,000 > 8,000, so ConnectTimeout is sent if the app is in the
                        // background. connectStartMs > 0 excludes connections this view model did
                        // not start.
                        val elapsed = currentTimeMillis() - connectStartMs
                        if (connectStartMs > 0L && elapsed > 8_000L && !isForeground) {
                            _errorEvent.trySend(MainError.ConnectTimeout)
                        }
                    }
                    is VpnEvent.Disconnected -> {
                        // A disconnect ends the connected-since time and any pending save, and
                        // stops the app heartbeat loop.
                        _connectedSinceMs.value = null
                        pendingConnectedProfileId = null
                        stopHeartbeatLoop()
                    }
                    is VpnEvent.Error -> {
                        // The match is case-insensitive on either text. Any other error message
                        // produces no UI event in this collector.
                        if (event.message.contains("Connection failed", ignoreCase = true) ||
                            event.message.contains("whitelist", ignoreCase = true)
                        ) {
                            _errorEvent.trySend(MainError.WhitelistEmpty)
                        }
                    }
                    is VpnEvent.Authenticated,
                    is VpnEvent.Traffic,
                    is VpnEvent.PermissionRequired,
                    is VpnEvent.SessionInvalid,
                    -> Unit
                }
            }
        }

        viewModelScope.launch {
            var prev: VpnState? = null
            vpnManager.state.collect { state ->
                if (manualLogoutInProgress) return@collect
                // The loop stops only on a CONNECTED → DISCONNECTED transition. The first emission
                // has prev == null and never stops it. In the foreground it starts again at once,
                // since the runtime no longer owns the session checks.
                if (state == VpnState.DISCONNECTED && prev == VpnState.CONNECTED) {
                    stopHeartbeatLoop()
                    if (isForeground) onAppForeground()
                }
                prev = state
            }
        }

        // Runtime errors and session-invalid verdicts, and the connected-since time and
        // missing-token kick-out on state changes.
        viewModelScope.launch { vpnManager.events.collect(VpnEventCollector(this@MainViewModel)) }
        viewModelScope.launch {
            vpnManager.state.collect(VpnStateCollector(this@MainViewModel))
        }

        // Aligning with the system tunnel needs configured merchant data, as restoring the primary
        // does.
        if (merchantOk) {
            viewModelScope.launch {
                reconcileAndAlign()
            }
        }

        viewModelScope.launch {
            // Any exception from the probe is caught and stored as an empty IP instead of failing
            // init.
            val ip = runCatching { publicIpProvider.probe().ip }.getOrNull().orEmpty()
            _uiState.update { it.copy(userPublicIp = ip) }
        }
    }

    /**
     * Prefers the saved login account. Otherwise it uses the trimmed account and, when that has no
     * '@', prefixes the token's user name. Example: account "m1" and token user "u1" give "u1@m1".
     */
    private fun resolveDisplayAccount(cfg: MerchantConfig): String {
        if (cfg.loginAccount.isNotBlank()) return cfg.loginAccount
        val account = cfg.account.trim()
        // A blank account is returned as is, with no token lookup.
        if (account.isBlank()) return account
        if (account.contains('@')) return account

        // A missing token or user name gives an empty string, which leaves the account unchanged.
        val username = authRepository.getToken()
            ?.let { JwtDecoder.username(it)?.trim().orEmpty() }
            .orEmpty()
        val recovered = if (username.isNotBlank() && username != account) {
            "$username@$account"
        } else {
            account
        }
        // Saved only when a prefix was added and config is configured, so later inits return early
        // at the loginAccount check.
        if (recovered != account && cfg.isConfigured) {
            merchantConfigStore.save(cfg.copy(loginAccount = recovered))
        }
        return recovered
    }

    /**
     * Checks once at once, then every interval. The throttle inside sendHeartbeatIfDue stops a
     * quick background-and-foreground from sending twice within 30 seconds.
     */
    fun onAppForeground() {
        isForeground = true
        if (heartbeatJob?.isActive == true) return
        heartbeatJob = viewModelScope.launch {
            sendHeartbeatIfDue()
            // The loop ends only by cancellation, from stopHeartbeatLoop or kickOut.
            while (true) {
                delay(HEARTBEAT_INTERVAL_MS)
                sendHeartbeatIfDue()
            }
        }
    }

    /**
     * Stopping the loop keeps lastHeartbeatAttemptMs, so the throttle still applies on return.
     */
    fun onAppBackground() {
        isForeground = false
        stopHeartbeatLoop()
    }

    private suspend fun reconcileAndAlign() {
        // Returns the system's active tunnel id, or null. Only a CONNECTED state after this call
        // leads to alignment.
        val activeTunnelId = vpnManager.reconcileWithSystem()
        if (vpnManager.state.value == VpnState.CONNECTED) {
            // VPN 已连接：补齐 primary，并把选中项对齐到系统中的活动隧道
            restorePrimaryFromStoreIfNeeded()
            if (activeTunnelId != null) {
                // Saving the running tunnel and dropping the pending id makes the store and
                // selection follow what the system runs, not a connect that was in flight.
                connectionStore.saveLastConnectedProfileId(activeTunnelId)
                pendingConnectedProfileId = null
                serverListController.applyReconciledSelection(activeTunnelId)
            }
        }
    }

    /**
     * Returns true when the primary is present or restored, and false when the store lacks data or
     * applying fails.
     */
    private fun restorePrimaryFromStoreIfNeeded(): Boolean {
        // 幂等守卫：如果 primary 已在列表中，不再重复解析。
        if (servers.value.any { it.id == ConnectionSource.PRIMARY_ID }) {
            DebugLogger.log("Reconcile", "primary already in list, skip restore")
            return true
        }
        val shareLink = connectionStore.shareLink
        val xrayJson = connectionStore.xrayOutboundJson
        val nodeName = connectionStore.nodeName
        val protocol = connectionStore.protocol
        // All three of share link, node name and protocol are required; xray JSON and node inbound
        // id may be null. The inbound tag is empty, and expiry and access token are absent.
        if (!shareLink.isNullOrBlank() && !nodeName.isNullOrBlank() && !protocol.isNullOrBlank()) {
            val info = ConnectionInfo(
                shareLink = shareLink,
                nodeName = nodeName,
                protocol = protocol,
                inboundTag = "",
                expiresAt = null,
                accessToken = null,
                xrayOutboundJson = xrayJson,
                nodeInboundId = connectionStore.nodeInboundId,
            )
            // fromRemote = false reports the entry as restored from the store, not fetched.
            val result = connectionSource.applyConnection(info, fromRemote = false)
            result.onSuccess { profile ->
                DebugLogger.log("Reconcile", "primary restored from store: name=${profile.name} protocol=${protocol}")
            }.onFailure { ex ->
                DebugLogger.log("Reconcile", "primary restore failed: ${ex.message}")
            }
            return result.isSuccess
        } else {
            DebugLogger.log(
                "Reconcile",
                "ConnectionStore empty — primary 无法恢复（等 reconnect 或用户操作）",
            )
            // False here makes init fall back to loading the server list.
            return false
        }
    }

    /**
     * Order: clear connect state, cancel the heartbeat unless it is the caller, reconcile so a
     * tunnel the system still runs is seen, disconnect, clear token and session, send the reason,
     * and only then cancel the calling loop.
     */
    internal suspend fun kickOut(reason: MainReloginReason = MainReloginReason.SessionInvalid) {
        // Cleared so heartbeat checks skip until onAppForeground runs again.
        isForeground = false
        _preparingWhitelist.value = false
        pendingConnectedProfileId = null
        connectStartMs = 0L
        sls.connection(SlsLevel.ERROR, "session 失效，强制下线 reason=$reason", stage = "KICKED_OUT")
        val currentHeartbeatJob = heartbeatJob
        // The job running this call. When kickOut runs inside the heartbeat loop it equals
        // heartbeatJob, and cancelling it here would make the suspending calls below throw before
        // the token is cleared.
        val active = coroutineContext[Job]
        currentHeartbeatJob?.takeIf { it != active }?.cancel()
        heartbeatJob = null
        // A DISCONNECTED state may be stale while the system still has a tunnel, so the state is
        // reconciled before deciding to disconnect.
        if (vpnManager.state.value == VpnState.DISCONNECTED) {
            runCatching { vpnManager.reconcileWithSystem() }
                .onFailure {
                    DebugLogger.log("KickOut", "reconcile before disconnect failed: ${it.message}")
                }
        }
        if (vpnManager.state.value != VpnState.DISCONNECTED) {
            runCatching { vpnManager.disconnect() }
                .onFailure { DebugLogger.log("KickOut", "disconnect failed: ${it.message}") }
        }
        authRepository.clearToken()
        sls.clearSession()
        _reloginRequired.trySend(reason)
        // Self-cancel comes last, after the reason is sent, and ends the heartbeat loop that
        // called kickOut.
        if (currentHeartbeatJob == active) {
            active?.cancel()
        }
    }

    /**
     * Kicked is matched by type and the rest by equality. Any other code becomes SessionInvalid.
     */
    internal fun reasonFromErrorCode(code: ErrorCode): MainReloginReason = when (code) {
        is ErrorCode.Kicked -> MainReloginReason.Kicked
        ErrorCode.AccountDisabled -> MainReloginReason.AccountDisabled
        ErrorCode.ServiceDisabled -> MainReloginReason.ServiceDisabled
        ErrorCode.ServiceExpired -> MainReloginReason.ServiceExpired
        ErrorCode.AccountLoggedInElsewhere -> MainReloginReason.LoggedInElsewhere
        else -> MainReloginReason.SessionInvalid
    }

    /**
     * 返回 true 表示仍在主界面，可继续后续逻辑；false 表示已 kick-out。
     */
    private suspend fun sendHeartbeatIfDue(): Boolean = heartbeatMutex.withLock {
        // In the background this returns true without touching the timestamp.
        if (!isForeground) {
            DebugLogger.log("Heartbeat", "skip app heartbeat (background)")
            return true
        }
        // This check may first reconcile with the system, so a tunnel the app missed can hand the
        // heartbeat to the runtime.
        if (shouldVpnRuntimeOwnHeartbeat()) {
            DebugLogger.log("Heartbeat", "skip app heartbeat (VPN runtime owns session check)")
            return true
        }

        val now = currentTimeMillis()
        // Example: last attempt at 100,000 ms and now 120,000 ms give 20,000 < 30,000, so the
        // check is skipped and returns true.
        if (lastHeartbeatAttemptMs != 0L && now - lastHeartbeatAttemptMs < HEARTBEAT_INTERVAL_MS) {
            return true
        }

        // A null or blank token ends the session with SessionInvalid, and no timestamp is
        // recorded.
        val token = authRepository.getToken()
        if (token.isNullOrBlank()) {
            DebugLogger.log("Heartbeat", "token missing → kick-out")
            kickOut()
            return false
        }

        // Stamped before the request, so failed attempts also count toward the throttle.
        lastHeartbeatAttemptMs = now
        // Snapshots taken before the request, compared after a network failure to confirm the same
        // connection is still up.
        val vpnConnectedAtAttempt = vpnState.value == VpnState.CONNECTED
        val connectedSinceAtAttempt = connectedSinceMs.value
        // The node inbound id is sent only while connected on the primary profile, else null.
        authRepository.heartbeat(nodeInboundId = currentHeartbeatNodeInboundId()).fold(
            onSuccess = { hb ->
                if (hb.kicked) {
                    DebugLogger.log("Heartbeat", "kicked → stop VPN + logout")
                    sls.connection(SlsLevel.ERROR, "被踢线", stage = "KICKED")
                    kickOut(MainReloginReason.Kicked)
                    return false
                }
                DebugLogger.log("Heartbeat", "ok")
                true
            },
            onFailure = { error ->
                val code = (error as? LoginException)?.code
                if (code != null && isLogoutCode(code)) {
                    DebugLogger.log("Heartbeat", "session invalid code=$code → kick-out")
                    kickOut(reasonFromErrorCode(code))
                    false
                } else {
                    // Network failures without a logout code disconnect the VPN only under the
                    // checks in the next method. Otherwise the next loop tick retries.
                    if (shouldDisconnectVpnAfterHeartbeatNetworkFailure(
                            throwable = error,
                            vpnConnectedAtAttempt = vpnConnectedAtAttempt,
                            connectedSinceAtAttempt = connectedSinceAtAttempt,
                        )
                    ) {
                        disconnectVpnAfterHeartbeatNetworkFailure(error.message)
                    } else {
                        DebugLogger.log("Heartbeat", "failed (will retry later): ${error.message}")
                    }
                    // True keeps the loop running.
                    true
                }
            },
        )
    }

    /**
     * Example: connected at 50,000 ms, and a request fails after a reconnect moved
     * connectedSinceMs to 80,000 ms. The values differ, so there is no disconnect. A
     * LoginException never disconnects here.
     */
    private fun shouldDisconnectVpnAfterHeartbeatNetworkFailure(
        throwable: Throwable,
        vpnConnectedAtAttempt: Boolean,
        connectedSinceAtAttempt: Long?,
    ): Boolean {
        if (throwable is LoginException) return false
        if (!vpnConnectedAtAttempt) return false
        if (vpnState.value != VpnState.CONNECTED) return false
        return connectedSinceMs.value == connectedSinceAtAttempt
    }

    /**
     * A disconnect exception is logged and not rethrown, so the heartbeat loop goes on.
     */
    private suspend fun disconnectVpnAfterHeartbeatNetworkFailure(message: String?) {
        DebugLogger.log(
            "Heartbeat",
            "network failed while VPN was connected → disconnect VPN: $message",
        )
        sls.connection(
            SlsLevel.ERROR,
            "心跳网络失败，主动断线 ${message.orEmpty()}",
            stage = "NETWORK",
        )
        runCatching { vpnManager.disconnect() }
            .onFailure {
                DebugLogger.log(
                    "Heartbeat",
                    "disconnect after heartbeat network failure failed: ${it.message}",
                )
            }
    }

    /**
     * Reads the manager's own state, not the combined vpnState, so PREPARING_WHITELIST counts here
     * only when the manager itself reports it.
     */
    private suspend fun shouldVpnRuntimeOwnHeartbeat(): Boolean {
        if (vpnManager.state.value == VpnState.DISCONNECTED) {
            // 判断 runtime 是否接管心跳前，先与系统 VPN 状态对齐
            runCatching { reconcileAndAlign() }.onFailure {
                DebugLogger.log("Heartbeat", "reconcile before app heartbeat failed: ${it.message}")
            }
        }
        // Without the runtime flag, the app heartbeat runs in every state.
        if (!vpnManager.runtimeOwnsSessionHeartbeat) return false
        return when (vpnManager.state.value) {
            VpnState.CONNECTING,
            VpnState.CONNECTED,
            VpnState.DISCONNECTING,
            -> true
            VpnState.DISCONNECTED,
            VpnState.PREPARING_WHITELIST,
            VpnState.ERROR,
            -> false
        }
    }

    private fun stopHeartbeatLoop() {
        heartbeatJob?.cancel()
        heartbeatJob = null
    }

    fun clearServerLoadError() {
        serverListController.clearServerLoadError()
    }

    fun shuffleEnvironment() {
        _environment.value = nextEnvironment(_environment.value)
    }

    /**
     * 用户从下拉选了一个 profile。
     */
    fun selectServer(server: VpnServer) {
        serverListController.selectServer(server)
    }

    /**
     * Showing the UI only re-allows custom profiles. Hiding it reconciles, stops or cancels an
     * active custom profile, and resets the selection to the primary.
     */
    fun onDebugUiVisibilityChanged(visible: Boolean) {
        customConnectionsAllowed = visible
        if (visible) return

        viewModelScope.launch {
            // 判定当前选中节点前，先 reconcile 对齐实际 VPN 状态。
            reconcileAndAlign()
            // Null when nothing is selected or the primary is selected.
            val selectedCustom = selectedServer.value?.id?.takeIf { it != ConnectionSource.PRIMARY_ID }
            // Cleared so a custom connect that completes later is not saved as the last profile.
            pendingConnectedProfileId = null
            if (selectedCustom != null) {
                when (vpnState.value) {
                    VpnState.CONNECTED,
                    VpnState.CONNECTING,
                    VpnState.DISCONNECTING,
                    VpnState.ERROR,
                    -> {
                        DebugLogger.log("Debug", "debug off while custom profile active → disconnect")
                        vpnManager.disconnect()
                    }
                    // Clearing the flag changes only the display. startConnect's check after
                    // planning, which sees customConnectionsAllowed false, is what drops that
                    // connect.
                    VpnState.PREPARING_WHITELIST -> {
                        DebugLogger.log("Debug", "debug off while custom profile preparing → cancel pending connect")
                        _preparingWhitelist.value = false
                    }
                    VpnState.DISCONNECTED -> Unit
                }
            }
            // The primary is restored before the reset so the reset has an entry to select.
            restorePrimaryFromStoreIfNeeded()
            serverListController.resetToPrimaryServer()
        }
    }

    /**
     * 用户点击连接/断开。
     * - 若已 CONNECTED → 直接 disconnect（不重建 profile）
     * - 若 DISCONNECTED / ERROR → 先执行一次 reconnect 对齐最新配置，再连接
     */
    fun toggleVpn() {
        // Taps during CONNECTING, DISCONNECTING or PREPARING_WHITELIST do nothing.
        viewModelScope.launch {
            when (vpnState.value) {
                VpnState.CONNECTED -> {
                    sls.connection(SlsLevel.INFO, "用户手动断线", stage = "MANUAL")
                    vpnManager.disconnect()
                }
                VpnState.DISCONNECTED, VpnState.ERROR -> {
                    val selected = selectedServer.value ?: return@launch
                    // Null means the reconnect step already kicked out or reported an error.
                    val target = syncConnectionBeforeConnect(selected) ?: return@launch
                    startConnect(target)
                }
                else -> Unit
            }
        }
    }

    /**
     * Returns the server to connect, or null after a kick-out or an error event. A non-primary
     * selection survives reconnect failures; the primary needs a successful refresh.
     */
    private suspend fun syncConnectionBeforeConnect(selected: VpnServer): VpnServer? = reconnectMutex.withLock {
        val token = authRepository.getToken()
        // Only a null token triggers kick-out here; the reconnect itself reports other session
        // failures.
        if (token == null) {
            DebugLogger.log("Connect", "pre-connect reconnect token missing → kick-out")
            kickOut()
            return null
        }

        authRepository.reconnect().fold(
            onSuccess = { info ->
                val refreshedPrimary = applyConnectionInfo(info, tag = "Connect", failurePrefix = "pre-connect reconnect 配置解析失败")
                if (refreshedPrimary == null) {
                    // The primary cannot connect without its refreshed configuration.
                    if (selected.id == ConnectionSource.PRIMARY_ID) {
                        _errorEvent.trySend(MainError.GenericFailure)
                        return null
                    }
                    DebugLogger.log("Connect", "pre-connect 主配置解析失败，保留当前非主线路继续连接")
                    return selected
                }
                DebugLogger.log(
                    "Connect",
                    "pre-connect reconnect ok; selected=${selected.id} refreshedPrimary=${refreshedPrimary.id}",
                )
                return when {
                    // The refreshed primary replaces the selected primary, so the connect uses the
                    // newest share link.
                    selected.id != ConnectionSource.PRIMARY_ID -> selected
                    else -> refreshedPrimary
                }
            },
            onFailure = { error ->
                val code = (error as? LoginException)?.code
                when {
                    // A logout code ends the session whatever is selected.
                    code != null && isLogoutCode(code) -> {
                        DebugLogger.log("Connect", "pre-connect reconnect $code → kick-out")
                        kickOut(reasonFromErrorCode(code))
                        return null
                    }
                    selected.id != ConnectionSource.PRIMARY_ID -> {
                        DebugLogger.log("Connect", "pre-connect reconnect failed，保留当前非主线路继续连接")
                        return selected
                    }
                    else -> {
                        DebugLogger.log("Connect", "pre-connect reconnect failed: ${error.message}")
                        _errorEvent.trySend(MainError.GenericFailure)
                        return null
                    }
                }
            },
        )
    }

    /**
     * Guard, planning with the preparing flag, then dispatch. A planning exception triggers one
     * reconnect retry; the retry passes false, so a second failure sends a generic error.
     */
    private suspend fun startConnect(server: VpnServer, retryOnPlanFailure: Boolean = true) {
        if (!customConnectionsAllowed && server.id != ConnectionSource.PRIMARY_ID) {
            DebugLogger.log("Connect", "custom profile blocked because debug UI is off")
            restorePrimaryFromStoreIfNeeded()
            serverListController.resetToPrimaryServer()
            return
        }
        // Raised before planning, so the UI shows PREPARING_WHITELIST from the first suspension.
        _preparingWhitelist.value = true
        DebugLogger.log(
            "Connect",
            "user tapped Connect; profile=${server.profile::class.simpleName} id=${server.id} name=${server.name}",
        )
        val outcome = try {
            connectionPlanner.plan(server.profile) { phase ->
                when (phase) {
                    ConnectionPlanner.Phase.CollectDone -> _preparingWhitelist.value = false
                    ConnectionPlanner.Phase.WhitelistEmpty -> _errorEvent.trySend(MainError.WhitelistEmpty)
                    else -> Unit
                }
            }
        } catch (e: Exception) {
            DebugLogger.log("Connect", "plan failed (${e.message}) → try reconnect once")
            _preparingWhitelist.value = false
            // The plan failure is followed by a single reconnect attempt. The generic error is
            // sent if that attempt reports false, or if planning fails again after it.
            if (!retryOnPlanFailure || !retryViaReconnect()) {
                _errorEvent.trySend(MainError.GenericFailure)
            }
            return
        } finally {
            // Runs on every exit, including Ready, Blocked and cancellation, so the flag never
            // stays true.
            _preparingWhitelist.value = false
        }

        when (outcome) {
            is ConnectionPlanner.Outcome.Ready -> {
                // Rechecked because the debug UI may be hidden while planning suspends.
                if (!customConnectionsAllowed && server.id != ConnectionSource.PRIMARY_ID) {
                    DebugLogger.log("Connect", "custom profile connect cancelled because debug UI was turned off")
                    restorePrimaryFromStoreIfNeeded()
                    serverListController.resetToPrimaryServer()
                    return
                }
                DebugLogger.log("Connect", "dispatch VpnManager.connect")
                connectStartMs = currentTimeMillis()
                // The id comes from the applied profile returned by the planner, not from
                // server.id.
                pendingConnectedProfileId = outcome.applied.profile.id
                vpnManager.connect(outcome.applied)
            }
            // A blocked plan dispatches nothing and sends no error from this method.
            ConnectionPlanner.Outcome.Blocked -> Unit
        }
    }

    private fun applyConnectionInfo(
        info: ConnectionInfo,
        tag: String,
        failurePrefix: String,
    ): VpnServer? {
        // The store is written only after applying succeeds, so a parse failure leaves the saved
        // configuration unchanged for restorePrimaryFromStoreIfNeeded.
        val updated = connectionSource.applyConnection(info).getOrElse { error ->
            DebugLogger.log(tag, "$failurePrefix: ${error.message}")
            return null
        }
        connectionStore.saveConnection(
            shareLink = info.shareLink,
            protocol = info.protocol,
            nodeName = info.nodeName,
            expiresAt = info.expiresAt,
            xrayOutboundJson = info.xrayOutboundJson,
        )
        connectionStore.saveNodeInboundId(info.nodeInboundId)
        return updated
    }

    /**
     * Null unless connected on the primary profile.
     */
    private fun currentHeartbeatNodeInboundId(): Int? {
        if (vpnState.value != VpnState.CONNECTED) return null
        return if (selectedServer.value?.id == ConnectionSource.PRIMARY_ID) {
            connectionStore.nodeInboundId
        } else {
            null
        }
    }

    /**
     * Every path returns true. Each one sends its own error, kicks out, or reaches startConnect,
     * so the caller never adds a second error.
     */
    private suspend fun retryViaReconnect(): Boolean {
        val token = authRepository.getToken()
        // A null token kicks out and still returns true, so startConnect sends no extra error.
        if (token == null) {
            kickOut()
            return true
        }

        authRepository.reconnect().fold(
            onSuccess = { info ->
                val refreshed = applyConnectionInfo(info, tag = "Connect", failurePrefix = "retry reconnect 配置解析失败")
                    ?: run {
                        _errorEvent.trySend(MainError.GenericFailure)
                        return true
                    }

                startConnect(refreshed, retryOnPlanFailure = false)
                return true
            },
            onFailure = { error ->
                val code = (error as? LoginException)?.code
                when {
                    code != null && isLogoutCode(code) -> {
                        DebugLogger.log("Connect", "retry reconnect $code → kick-out")
                        kickOut(reasonFromErrorCode(code))
                        return true
                    }
                    else -> {
                        DebugLogger.log("Connect", "retry reconnect failed (保留 session): ${error.message}")
                        _errorEvent.trySend(MainError.GenericFailure)
                        return true
                    }
                }
            },
        )
    }

    /**
     * The flag is set first, so the collectors ignore the Disconnected event this logout causes.
     */
    fun logout() {
        manualLogoutInProgress = true
        isForeground = false
        pendingConnectedProfileId = null
        stopHeartbeatLoop()
        // NonCancellable: navigation to login clears this view model while the disconnect waits.
        viewModelScope.launch(NonCancellable) {
            // Disconnect before clearing the stores and disposing the manager, also while a connect
            // is still under way.
            if (vpnManager.state.value != VpnState.DISCONNECTED) {
                sls.connection(SlsLevel.INFO, "登出断线", stage = "LOGOUT")
                vpnManager.disconnect()
            }
            // The manager is disposed last because the disconnect above still needs it.
            authRepository.clearToken()
            merchantConfigStore.clear()
            connectionStore.clear()
            serverListController.clearOnLogout()
            sls.clearSession()
            vpnManager.dispose()
        }
    }

    private companion object {
        /**
         * Serves both as the loop delay and as the minimum gap between heartbeat attempts.
         */
        const val HEARTBEAT_INTERVAL_MS = 30_000L
    }

}
