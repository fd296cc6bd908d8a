/*
 * Starts the app's real Koin graph for each test and checks the telemetry that reaches the stub's
 * SLS endpoint. The stub's admin calls return JSON arrays: "sls" holds the decoded logs, and
 * "requests" holds every request with its path and status. The tests cover a failed login's full
 * field set, the session fields on a kicked heartbeat, and a rejected signature that is retried
 * three times with nothing stored.
 */
package com.k70369.vpn.logging

import android.app.Application
import com.k70369.vpn.data.remote.ClientDeviceInfoProvider
import com.k70369.vpn.data.remote.createHttpClient
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController
import com.k70369.vpn.testsupport.AppKoin
import com.k70369.vpn.testsupport.StubServer
import com.k70369.vpn.testsupport.awaitOnMainLooper
import com.k70369.vpn.ui.login.LoginViewModel
import com.k70369.vpn.ui.main.MainViewModel
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.qualifier.named
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Telemetry as the app's Koin modules join it: AuthRepository / MainViewModel -> SlsLogger ->
 * SlsLogClient -> the stub's SLS endpoint, which checks Content-MD5 and the LOG signature and
 * decodes the LogGroup (the SLS host reaches the stub through the vpn.stub.url setting).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlsUploadTest {
    /**
     * Read from the global context on every access, because AppKoin starts a new context for each
     * test.
     */
    private val koin get() = GlobalContext.get()

    @Before
    fun setUp() = AppKoin.start()

    @After
    fun tearDown() = AppKoin.stop()

    private fun stub(name: String): JsonArray = Json.parseToJsonElement(StubServer.admin(name)).jsonArray

    /**
     * Flattens a log's "contents" object into a map of key to string value.
     */
    private fun JsonObject.contents() = getValue("contents").jsonObject.mapValues { it.value.jsonPrimitive.content }

    /**
     * Polls the stub until a decoded log whose contents "code" matches appears.
     */
    private fun awaitLog(code: String): JsonObject =
        awaitOnMainLooper("SLS log $code") { stub("sls").map { it.jsonObject }.firstOrNull { it.contents()["code"] == code } }

    @Test
    fun failedLoginArrivesSignedAndDecodedWithItsFields() {
        // A wrong password makes the login fail and produces an InvalidCredentials log.
        assertTrue(runBlocking { koin.get<AuthRepository>().login("alice", "wrong-pass", "m1") }.isFailure)

        val log = awaitLog("InvalidCredentials")
        val contents = log.contents()
        val deviceId = koin.get<ClientDeviceInfoProvider>().current().deviceId
        // The log's store, topic and source fields, with the source being this device's id.
        assertEquals(listOf("vpn-booster", "Authentication", deviceId), listOf("store", "topic", "source").map { log.getValue(it).jsonPrimitive.content })
        // "time" is in seconds, and it must fall within 30 s before now.
        assertTrue(System.currentTimeMillis() / 1000 - log.getValue("time").jsonPrimitive.long in 0..30)
        // Every key is sent, empty values included.
        assertEquals(21, contents.size)
        val expected = mapOf(
            "level" to "ERROR", "event" to "Authentication", "app_name" to "vpn-booster", "env" to "dev",
            "uuid" to deviceId, "oaid" to "false", "message" to "invalid username or password", "merchant" to "",
        )
        // Only the listed keys are compared. The other keys are checked below or only counted.
        assertEquals(expected, contents.filterKeys { it in expected })
        assertTrue(contents.getValue("duration_ms").toLong() >= 0)
        assertTrue(contents.getValue("exception").startsWith("com.k70369.vpn.data.remote.LoginException"))
        // An ISO-8601 UTC timestamp with exactly three millisecond digits.
        assertTrue(contents.getValue("timestamp").matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}Z""")))
    }

    @Test
    fun kickedHeartbeatArrivesWithTheSessionFields() {
        val login = koin.get<LoginViewModel>()
        login.login("alice@m1", "alice-pass")
        awaitOnMainLooper("login") { login.uiState.value.isLoggedIn.takeIf { it } }
        // The login's primary is listed in the background. Until then, MainViewModel restores it
        // from the store, which keeps no inbound tag.
        awaitOnMainLooper("primary listed") { koin.get<ServerListController>().servers.value.firstOrNull { it.id == ConnectionSource.PRIMARY_ID } }
        val main = koin.get<MainViewModel>()
        // The stub kicks the logged-in account, so the next heartbeat comes back KICKED.
        StubServer.admin("kick", "account" to "alice@m1")

        // Coming to the foreground while not connected starts the view model's own heartbeat,
        // which reports the kick.
        main.onAppForeground()

        val expected = mapOf(
            "level" to "ERROR", "event" to "Connection", "message" to "被踢线", "merchant" to "m1",
            "profile" to "vless-reality-hk1", "xray_server" to "node-hk1.stub.test",
        )
        assertEquals(expected, awaitLog("KICKED").contents().filterKeys { it in expected })
    }

    @Test
    fun rejectedSignatureIsTriedThreeTimesAndNothingIsStored() {
        // With the wrong secret, the signature does not match and the stub rejects each upload
        // with 403.
        val config = SlsConfig(accessKeySecret = "wrong-secret")
        // Built by hand around the wrong config, with the application scope and two other
        // dependencies taken from Koin.
        SlsLogger(SlsLogClient(createHttpClient(), config), koin.get(named("applicationScope")), koin.get(), koin.get())
            .heartbeat(SlsLevel.INFO, "心跳", "OK")

        // Keeps only the upload requests (paths under /logstores/) and returns their statuses in
        // order.
        fun posts() = stub("requests").map { it.jsonObject }
            .filter { it.getValue("path").jsonPrimitive.content.startsWith("/logstores/") }
            .map { it.getValue("status").jsonPrimitive.content.toInt() }
        // Waits until at least three uploads have been seen.
        awaitOnMainLooper("three posts") { posts().takeIf { it.size >= 3 } }
        // A fourth try would follow the third after 1 s.
        Thread.sleep(1500)
        // Exactly three tries, all rejected. None of them produced a log the stub stored.
        assertEquals(listOf(403, 403, 403), posts())
        assertEquals(0, stub("sls").size)
    }
}
