/*
 * Runs AuthRepository against the stub server, with a fresh Koin application for each test. The
 * application joins Android stores, no-op telemetry and the default HTTP client with
 * flavorVpnManagerModule. setUp resets the stub first so kicks and other admin state from earlier
 * tests don't carry over, and tearDown closes Koin. The tests cover a successful login and every
 * error code, reconnect with and without a token, and heartbeat verdicts. The login test also
 * checks that ConnectionSource parses the share link and the outbound JSON into matching profiles.
 */
package com.k70369.vpn.data.repository

import android.app.Application
import android.content.Context
import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.local.AndroidMerchantStorage
import com.k70369.vpn.data.local.AndroidTokenStorage
import com.k70369.vpn.data.local.AndroidUserIdentityStore
import com.k70369.vpn.data.local.TokenStore
import com.k70369.vpn.data.local.UserIdentityStore
import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.remote.ClientDeviceInfoProvider
import com.k70369.vpn.data.remote.DefaultClientDeviceInfoProvider
import com.k70369.vpn.data.remote.ErrorCode
import com.k70369.vpn.data.remote.LoginException
import com.k70369.vpn.data.remote.createHttpClient
import com.k70369.vpn.debug.DebugServerImportEvents
import com.k70369.vpn.di.flavorVpnManagerModule
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController
import com.k70369.vpn.logging.NoOpSlsTelemetry
import com.k70369.vpn.logging.SlsTelemetry
import com.k70369.vpn.testsupport.StubServer
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.KoinApplication
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Log in, reconnect and heartbeat against the stub server, through the classes bound as
 * platformModule and flavorVpnManagerModule bind them (the fixed API host reaches the stub through
 * the vpn.stub.url setting).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RemoteAuthRepositoryTest {
    private lateinit var koin: KoinApplication
    /**
     * Resolved on each use from the current test's Koin, which setUp replaces.
     */
    private val auth get() = koin.koin.get<AuthRepository>()
    private val tokenStore get() = koin.koin.get<TokenStore>()

    @Before
    fun setUp() {
        StubServer.admin("reset")
        koin = koinApplication {
            modules(
                module {
                    single<Context> { RuntimeEnvironment.getApplication() }
                    single { AndroidTokenStorage(get()) }
                    // Both bindings share one AndroidTokenStorage, so the test reads the same
                    // store the repository writes.
                    single<TokenStore> { get<AndroidTokenStorage>() }
                    single { AndroidUserIdentityStore(get()) }
                    single<UserIdentityStore> { get<AndroidUserIdentityStore>() }
                    single<ClientDeviceInfoProvider> { DefaultClientDeviceInfoProvider(get()) }
                    // Telemetry is bound to a no-op, so nothing is sent while the tests run.
                    single<SlsTelemetry> { NoOpSlsTelemetry }
                    single<HttpClient>(named("default")) { createHttpClient() }
                },
                flavorVpnManagerModule,
            )
        }
    }

    @After
    fun tearDown() = koin.close()

    /**
     * Null both on success and on a failure that isn't a LoginException.
     */
    private fun codeOf(result: Result<*>): ErrorCode? = (result.exceptionOrNull() as? LoginException)?.code

    @Test
    fun loginStoresTokenAndReturnsConnectionInfo() = runBlocking {
        val info = auth.login("alice", "alice-pass", "m1").getOrThrow()

        assertEquals("Hong Kong 01", info.nodeName)
        assertEquals("vless", info.protocol)
        assertEquals("vless-reality-hk1", info.inboundTag)
        assertEquals(11, info.nodeInboundId)
        assertTrue(info.shareLink.startsWith("vless://"))
        assertTrue(info.xrayOutboundJson!!.contains("\"vnext\""))
        // The token handed back is the one now in the store.
        assertEquals(info.accessToken, tokenStore.getToken())
        assertTrue(auth.isLoggedIn())

        // The share link alone parses into the same profile the outbound JSON gives, as ConnectionSource parses it.
        val imports = object : DebugServerImportEvents { override val onImportSucceeded = MutableSharedFlow<Unit>() }
        val importer = ConfigImporter(Region.CN)
        val servers = ServerListController(
            EmptyVpnRepository(), AndroidMerchantStorage(RuntimeEnvironment.getApplication()), imports,
            CoroutineScope(Dispatchers.Unconfined), importer,
        )
        val source = ConnectionSource(importer, servers)
        // With xrayOutboundJson cleared, parse has only the share link to go on.
        val fromLink = source.parse(info.copy(xrayOutboundJson = null)).getOrThrow().profile as TunnelProfile.XRayProfile
        val fromJson = source.parse(info).getOrThrow().profile as TunnelProfile.XRayProfile
        assertEquals(info.shareLink, fromLink.rawVlessUrl)
        assertEquals(info.xrayOutboundJson, fromJson.rawXrayOutboundJson)
        fun TunnelProfile.XRayProfile.fields() = listOf(host, port, uuid, security, transport, flow, sni, fingerprint, publicKey, shortId)
        // The link's host and port are the stub node's, and all ten fields must match the
        // JSON-built profile.
        assertEquals(listOf("node-hk1.stub.test", 443), fromLink.fields().take(2))
        assertEquals(fromJson.fields(), fromLink.fields())
    }

    @Test
    fun eachLoginErrorCodeBecomesItsErrorCode() = runBlocking {
        // Each account at the stub answers with its own error; the empty user name gives
        // InvalidRequest.
        val cases = listOf(
            Triple("alice", "wrong-pass", "m1") to ErrorCode.InvalidCredentials,
            Triple("carol", "carol-pass", "m2") to ErrorCode.ServiceDisabled,
            Triple("dave", "dave-pass", "m1") to ErrorCode.AccountDisabled,
            Triple("erin", "erin-pass", "m1") to ErrorCode.ServiceExpired,
            Triple("frank", "frank-pass", "m1") to ErrorCode.RateLimited,
            Triple("", "x", "m1") to ErrorCode.InvalidRequest,
        )
        for ((credentials, expected) in cases) {
            val (user, password, merchant) = credentials
            // The message names the account whose code didn't match.
            assertEquals("$user@$merchant", expected, codeOf(auth.login(user, password, merchant)))
        }
        // A kick with a cooldown makes bob's next login fail as Kicked.
        StubServer.admin("kick", "account" to "bob@m1", "cooldown" to "30")
        assertTrue(codeOf(auth.login("bob", "bob-pass", "m1")) is ErrorCode.Kicked)
        // None of the failed logins may leave a token stored.
        assertNull(tokenStore.getToken())
    }

    @Test
    fun reconnectWithoutTokenFailsAndSendsNothing() = runBlocking {
        val result = auth.reconnect()

        // Without a token, reconnect fails as TokenExpired before any request.
        assertEquals(ErrorCode.TokenExpired, codeOf(result))
        // The stub's request log proves no /client/reconnect call went out.
        assertFalse(StubServer.admin("requests", method = "GET").contains("/client/reconnect"))
    }

    @Test
    fun reconnectWithStoredTokenReturnsTheNextNode() = runBlocking {
        auth.login("alice", "alice-pass", "m1").getOrThrow()

        val info = auth.reconnect().getOrThrow()

        // Reconnect returns a different node from the one login gave.
        assertEquals("Tokyo 01", info.nodeName)
        // The store follows the token that reconnect returned.
        assertEquals(info.accessToken, tokenStore.getToken())
    }

    @Test
    fun heartbeatReportsAKickedSession() = runBlocking {
        auth.login("alice", "alice-pass", "m1").getOrThrow()
        // Before the kick, the heartbeat reports nothing.
        assertFalse(auth.heartbeat(nodeInboundId = 11).getOrThrow().kicked)

        StubServer.admin("kick", "account" to "alice@m1", "cooldown" to "30")
        val status = auth.heartbeat(nodeInboundId = 11).getOrThrow()

        assertTrue(status.kicked)
        // Any remaining cooldown from 1 to the 30 seconds set is accepted, since time passes after
        // the kick.
        assertTrue(status.cooldownSec in 1..30)
    }

    @Test
    fun heartbeatFailsWithTheSessionVerdict() = runBlocking {
        auth.login("alice", "alice-pass", "m1").getOrThrow()
        StubServer.admin("elsewhere", "account" to "alice@m1")
        // The stub's elsewhere state makes the heartbeat fail as AccountLoggedInElsewhere.
        assertEquals(ErrorCode.AccountLoggedInElsewhere, codeOf(auth.heartbeat()))

        tokenStore.saveToken("not-a-token")
        // A stored token the server doesn't accept gives InvalidToken.
        assertEquals(ErrorCode.InvalidToken, codeOf(auth.heartbeat()))
    }
}
