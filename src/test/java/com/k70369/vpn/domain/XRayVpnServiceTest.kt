/*
 * Drives CnVpnManager against a real XRayVpnService under Robolectric. The service intents the
 * manager sends are not run automatically, so each test pulls them from the shadow application and
 * drives the service lifecycle by hand. ShadowTunBuilder records the routes asked for at
 * establish() and hands back a working descriptor. The tests cover the route set, a STOP that is
 * answered, a STOP that never is, and a session kicked on the stub server, which needs a small
 * Koin context and a real login first.
 */
package com.k70369.vpn.domain

import android.app.Application
import android.net.VpnService
import android.os.ParcelFileDescriptor
import com.k70369.vpn.android.xray.XRayVpnService
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.domain.connection.ConnectionPlanner
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import com.k70369.vpn.data.local.AndroidTokenStorage
import com.k70369.vpn.data.local.AndroidUserIdentityStore
import com.k70369.vpn.data.remote.ClientDeviceInfoProvider
import com.k70369.vpn.data.remote.DefaultClientDeviceInfoProvider
import com.k70369.vpn.data.remote.createHttpClient
import com.k70369.vpn.data.repository.RemoteAuthRepository
import com.k70369.vpn.logging.NoOpSlsTelemetry
import com.k70369.vpn.testsupport.StubServer
import com.k70369.vpn.testsupport.awaitOnMainLooper
import io.ktor.client.HttpClient
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowVpnService

/**
 * Robolectric's framework answers establish() with null (no VPN system service), so this shadow
 * records the routes the service asked for and hands back a file descriptor.
 */
@Implements(VpnService.Builder::class)
class ShadowTunBuilder {
    /**
     * The builder instance being shadowed, kept so establish() can read the routes added to it.
     */
    @RealObject
    private lateinit var real: VpnService.Builder

    @Implementation
    fun establish(): ParcelFileDescriptor {
        // Kept in the companion object so the test can read it after the service has built its
        // tunnel. Each establish() call overwrites the previous list.
        routes = real.routes().map { it.destination.toString() }
        // A temporary file, deleted when the JVM exits, opened read-write gives a real descriptor
        // the service can use.
        val tun = File.createTempFile("tun", null).apply { deleteOnExit() }
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)
    }

    companion object {
        /**
         * Null until the first establish(), and shared across tests in the same JVM.
         */
        var routes: List<String>? = null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowTunBuilder::class])
class XRayVpnServiceTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * takeIf turns false into null, so awaitOnMainLooper keeps polling, for up to 5,000 ms, until
     * the condition holds.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        awaitOnMainLooper(what, timeoutMs = 5_000) { condition().takeIf { it } }
    }

    @Test
    fun plannedProfileConnectsThroughTheServiceAndStopDisconnects() = runBlocking {
        // A null prepare result means VpnService.prepare reports that no user consent is needed.
        ShadowVpnService.setPrepareResult(null)
        val whitelist = WhitelistTargets(ipv4 = setOf("203.0.113.10", "198.51.100.7"), extraCidrs = setOf("192.0.2.0/24"))
        val planner = ConnectionPlanner(
            FakeCollector(fresh = whitelist),
            FakeDns(mapOf("node.example" to listOf("198.51.100.7"))),
            FakeMerchantStore(configured = true),
        )
        val applied = (planner.plan(xrayProfile()) {} as ConnectionPlanner.Outcome.Ready).applied
        val manager = CnVpnManager(app)

        manager.connect(applied)
        // Takes the start intent that connect sent and runs the service's create and first start
        // command with start id 1.
        val start = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(XRayVpnService::class.java, start).create().startCommand(0, 1)
        waitFor("CONNECTED") { manager.state.value == VpnState.CONNECTED }

        // The server's own address (198.51.100.7) stays outside the tunnel.
        assertEquals(listOf("203.0.113.10/32", "192.0.2.0/24"), ShadowTunBuilder.routes)
        assertEquals("primary", manager.reconcileWithSystem())

        // disconnect waits for the service to answer, so it runs on Default while this thread
        // delivers the STOP intent.
        val disconnect = launch(Dispatchers.Default) { manager.disconnect() }
        // peek leaves the intent queued. The next line takes it and feeds it to the same service
        // with start id 2.
        waitFor("STOP") { shadowOf(app).peekNextStartedService()?.action == XRayVpnService.ACTION_STOP }
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        waitFor("DISCONNECTED") { manager.state.value == VpnState.DISCONNECTED }
        disconnect.join()
        assertEquals(null, XRayVpnService.activeTunnelId)
    }

    @Test
    fun stopThatIsNeverAnsweredStopsTheServiceOutrightAndDisconnects() = runBlocking<Unit> {
        ShadowVpnService.setPrepareResult(null)
        val applied = (ConnectionPlanner(FakeCollector(), FakeDns(), FakeMerchantStore(false))
            .plan(xrayProfile()) {} as ConnectionPlanner.Outcome.Ready).applied
        val manager = CnVpnManager(app)
        manager.connect(applied)
        val service = Robolectric.buildService(XRayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        waitFor("CONNECTED") { manager.state.value == VpnState.CONNECTED }

        // The STOP intent is never delivered, so no answer comes.
        withContext(Dispatchers.Default) { manager.disconnect() }
        assertEquals(VpnState.DISCONNECTED, manager.state.value)
        assertEquals(XRayVpnService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        // Ends the service lifecycle here, since no STOP reached it.
        service.destroy()
    }

    @Test
    fun kickedSessionHeartbeatStopsTheTunnelAndClearsTheToken() = runBlocking {
        ShadowVpnService.setPrepareResult(null)
        // Clears the stub's state, so the login and kick below start from nothing.
        StubServer.admin("reset")
        val devices = DefaultClientDeviceInfoProvider(AndroidUserIdentityStore(app))
        // Koin is started with only an HTTP client and a device-info provider, and it is stopped
        // in the finally block so later tests start from an empty context.
        startKoin {
            modules(module {
                single<HttpClient>(named("default")) { createHttpClient() }
                single<ClientDeviceInfoProvider> { devices }
            })
        }
        try {
            val tokens = AndroidTokenStorage(app)
            // The real login stores the token in AndroidTokenStorage, where the kick is expected
            // to clear it.
            RemoteAuthRepository(createHttpClient(), "https://api.service.example", tokens, devices, NoOpSlsTelemetry)
                .login("alice", "alice-pass", "m1").getOrThrow()
            StubServer.admin("kick", "account" to "alice@m1")
            val manager = CnVpnManager(app)
            // The subscription starts before connect, so a verdict emitted during the connect is
            // not missed.
            val verdict = async(Dispatchers.Default) { manager.events.first { it is VpnEvent.SessionInvalid } }
            val applied = (ConnectionPlanner(FakeCollector(), FakeDns(), FakeMerchantStore(false))
                .plan(xrayProfile()) {} as ConnectionPlanner.Outcome.Ready).applied

            manager.connect(applied)
            Robolectric.buildService(XRayVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
            waitFor("session verdict") { verdict.isCompleted }

            // The stub's kick reaches the manager as code "KICKED", the tunnel is down, and the
            // stored token is gone.
            assertEquals(VpnEvent.SessionInvalid("KICKED"), verdict.await())
            assertEquals(VpnState.DISCONNECTED, manager.state.value)
            assertNull(tokens.getToken())
        } finally {
            stopKoin()
        }
    }
}
