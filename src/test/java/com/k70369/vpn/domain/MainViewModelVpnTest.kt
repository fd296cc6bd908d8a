/*
 * Builds a real MainViewModel on Android-backed stores, a real ServerListController and a real
 * ConnectionPlanner, with the VPN manager and auth repository faked. The tests cover the account
 * card fields, relogin reasons from SessionInvalid events, the single reconnect retry after a
 * failed plan, and the handover of heartbeat duty between the runtime and the foreground.
 * Robolectric's main looper does not run on its own, so each test idles it after every trigger
 * before checking results.
 */
package com.k70369.vpn.domain

import android.app.Application
import android.os.Looper
import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.local.AndroidConnectionStore
import com.k70369.vpn.data.local.AndroidMerchantStorage
import com.k70369.vpn.data.local.AndroidUserIdentityStore
import com.k70369.vpn.data.model.ConnectionInfo
import com.k70369.vpn.data.model.HandshakeLevel
import com.k70369.vpn.data.model.HeartbeatStatus
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.data.repository.EmptyVpnRepository
import com.k70369.vpn.data.remote.createHttpClient
import com.k70369.vpn.testsupport.StubServer
import com.k70369.vpn.testsupport.awaitOnMainLooper
import com.k70369.vpn.debug.DebugServerImportEvents
import com.k70369.vpn.domain.connection.ConnectionPlanner
import com.k70369.vpn.domain.connection.WhitelistCollectionPort
import com.k70369.vpn.ui.main.MainError
import com.k70369.vpn.ui.main.MainReloginReason
import com.k70369.vpn.ui.main.MainViewModel
import com.k70369.vpn.whitelist.PublicIpProbe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MainViewModelVpnTest {

    /**
     * Starts DISCONNECTED and counts disconnect calls. runtimeOwnsSessionHeartbeat is true, so
     * while connected the view model is expected to leave heartbeats to the runtime.
     */
    private class FakeVpnManager : VpnManager {
        override val state = MutableStateFlow(VpnState.DISCONNECTED)
        override val handshakeFreshness = MutableStateFlow(HandshakeLevel.BAR_4)
        /**
         * The buffer lets the non-suspending tryEmit in reasonFor succeed while the view model's
         * collector has not caught up yet.
         */
        override val events = MutableSharedFlow<VpnEvent>(extraBufferCapacity = 4)
        override suspend fun connect(applied: WhitelistAppliedProfile) = Unit
        override suspend fun retryConnect() = Unit
        override val runtimeOwnsSessionHeartbeat = true
        var disconnects = 0
        override suspend fun disconnect() { disconnects++ }
        override fun dispose() = Unit
    }

    /**
     * Login always fails. reconnect succeeds only after reconnectInfo is set, and heartbeat always
     * succeeds. clearToken nulls the held token, which makes isLoggedIn false. Both counters let
     * the tests check how often each call happened.
     */
    private class FakeAuth(var held: String?) : AuthRepository {
        var reconnectInfo: ConnectionInfo? = null
        var reconnects = 0
        var heartbeats = 0
        override suspend fun login(username: String, password: String, resellerUsername: String) =
            Result.failure<ConnectionInfo>(UnsupportedOperationException())
        override fun getToken() = held
        override fun clearToken() { held = null }
        override suspend fun reconnect(): Result<ConnectionInfo> {
            reconnects++
            return reconnectInfo?.let { Result.success(it) } ?: Result.failure(UnsupportedOperationException())
        }
        override suspend fun heartbeat(nodeInboundId: Int?) = Result.success(HeartbeatStatus()).also { heartbeats++ }
        override fun isLoggedIn() = held != null
    }

    private val app = RuntimeEnvironment.getApplication()
    private val vpn = FakeVpnManager()
    private val auth = FakeAuth("token-1")

    /**
     * Each call starts the stub and saves merchant account "m1" under key "k1", which is the
     * merchantAccount the account card shows. The server list runs on its own Default-dispatcher
     * scope, so it loads in the background.
     */
    private fun mainViewModel(collector: WhitelistCollectionPort = FakeCollector()): MainViewModel {
        // The public-IP probe's fixed hosts reach the stub through the vpn.stub.url setting.
        StubServer.start()
        val merchant = AndroidMerchantStorage(app).apply { save(MerchantConfig(account = "m1", key = "k1")) }
        val importer = ConfigImporter(Region.CN)
        // This import-success flow never emits in these tests.
        val imports = object : DebugServerImportEvents {
            override val onImportSucceeded = MutableSharedFlow<Unit>()
        }
        val servers = ServerListController(
            EmptyVpnRepository(), merchant, imports, CoroutineScope(SupervisorJob() + Dispatchers.Default),
            importer, AndroidConnectionStore(app),
        )
        return MainViewModel(
            auth, vpn, merchant, ConnectionPlanner(collector, FakeDns(), merchant), servers,
            AndroidConnectionStore(app), ConnectionSource(importer, servers), AndroidUserIdentityStore(app),
            PublicIpProbe(createHttpClient()),
        )
    }

    /**
     * The previous verdict cleared the token, so it is put back first. After the event is emitted,
     * the main looper is idled so the view model can handle it, then the first relogin request is
     * awaited for at most 2 s.
     */
    private fun reasonFor(vm: MainViewModel, code: String?): MainReloginReason {
        auth.held = "token-1"
        vpn.events.tryEmit(VpnEvent.SessionInvalid(code))
        shadowOf(Looper.getMainLooper()).idle()
        return runBlocking { withTimeout(2_000) { vm.reloginRequired.first() } }
    }

    @Test
    fun accountCardShowsMerchantAccountProbedPublicIpAndUserId() {
        val vm = mainViewModel()
        val end = System.currentTimeMillis() + 5_000
        // The public-IP probe answers off the main thread, so this polls for up to 5 s, idling the
        // looper and sleeping 10 ms between checks.
        while (vm.uiState.value.userPublicIp.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }

        val state = vm.uiState.value
        assertEquals("m1", state.merchantAccount)
        assertEquals("203.0.113.7", state.userPublicIp)
        // A second store instance must return the same id the view model got, so the id outlives
        // the instance that created it.
        assertEquals(AndroidUserIdentityStore(app).getOrCreateUserId(), state.userId)
    }

    @Test
    fun sessionInvalidCodeFromTheRuntimeSendsItsReloginReason() {
        val vm = mainViewModel()

        // This code maps to LoggedInElsewhere, and the verdict also clears the held token.
        assertEquals(MainReloginReason.LoggedInElsewhere, reasonFor(vm, "ACCOUNT_LOGGED_IN_ELSEWHERE"))
        assertNull(auth.held)
        // Without a backend code the verdict reads as an expired token.
        assertEquals(MainReloginReason.SessionInvalid, reasonFor(vm, null))
    }

    @Test
    fun planFailingAgainAfterItsOneReconnectRetryEndsWithGenericFailure() {
        // The saved connection gives the view model a primary to restore, and reconnect hands back
        // the same info. collect returns nothing and loadCached throws, so every planning attempt
        // fails.
        val info = ConnectionInfo("vless://u1@node.example:443?security=tls#Node", "Node", "vless", "", null, null)
        AndroidConnectionStore(app).saveConnection(info.shareLink, info.protocol, info.nodeName, null, null)
        auth.reconnectInfo = info
        val unreadableCache = object : WhitelistCollectionPort {
            override suspend fun collect(profile: TunnelProfile) = WhitelistTargets.EMPTY
            override fun loadCached(): WhitelistTargets? = error("cache unreadable")
        }
        val vm = mainViewModel(unreadableCache)
        // The restored primary is listed and selected in the background; the toggle needs it.
        awaitOnMainLooper("primary selected") { vm.selectedServer.value }

        // Toggling from DISCONNECTED starts a connect. The idle lets the reconnect, the failed
        // plan, the retry and the second failure all run.
        vm.toggleVpn()
        shadowOf(Looper.getMainLooper()).idle()

        // The reconnect before connecting, then the one retry after the failed plan.
        assertEquals(2, auth.reconnects)
        assertEquals(MainError.GenericFailure, runBlocking { withTimeout(2_000) { vm.errorEvent.first() } })
    }

    @Test
    fun foregroundHeartbeatResumesOnceTheVpnStopsAndLogoutStopsAConnectUnderWay() {
        val vm = mainViewModel()
        // Entering CONNECTED hands session checks to the runtime, because the fake reports
        // runtimeOwnsSessionHeartbeat.
        vpn.state.value = VpnState.CONNECTED
        shadowOf(Looper.getMainLooper()).idle()
        vm.onAppForeground()
        shadowOf(Looper.getMainLooper()).idle()
        // While connected the runtime owns the session checks.
        assertEquals(0, auth.heartbeats)

        vpn.state.value = VpnState.DISCONNECTED
        shadowOf(Looper.getMainLooper()).idle()
        // Dropping to DISCONNECTED brings the foreground heartbeat back, and it fires once.
        assertEquals(1, auth.heartbeats)

        // The state is CONNECTING when logout is called, so logout has to stop that connect with
        // exactly one disconnect.
        vpn.state.value = VpnState.CONNECTING
        vm.logout()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, vpn.disconnects)
    }
}
