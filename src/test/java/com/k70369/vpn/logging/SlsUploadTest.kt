package com.k70369.vpn.logging

import android.app.Application
import com.k70369.vpn.data.local.AndroidUserIdentityStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.remote.DefaultClientDeviceInfoProvider
import com.k70369.vpn.data.remote.configureDefaultHttpClient
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Events go SlsLogger -> SlsLogClient -> the stub's SLS endpoint, which checks Content-MD5 and the
 * LOG signature and decodes the LogGroup. The client's OkHttp engine sends every request to the
 * stub (stand-in for the app's `vpn.stub.url` routing).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SlsUploadTest {
    private lateinit var stub: Process
    private lateinit var stubUrl: String
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val deviceInfo by lazy { DefaultClientDeviceInfoProvider(AndroidUserIdentityStore(RuntimeEnvironment.getApplication())) }

    @Before
    fun startStub() {
        stub = ProcessBuilder("python3", "stubs/server/stub_server.py", "--port", "0", "--tls-port", "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val ready = stub.inputStream.bufferedReader().readLine().orEmpty()
        stubUrl = "http://127.0.0.1:" + Regex("""STUB READY http=(\d+)""").find(ready)!!.groupValues[1]
    }

    @After
    fun stopStub() {
        scope.cancel()
        stub.destroy()
    }

    private fun logger(secret: String): SlsTelemetry {
        val port = URI(stubUrl).port
        val http = HttpClient(OkHttp) {
            configureDefaultHttpClient()
            engine {
                addInterceptor { chain ->
                    val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
                    chain.proceed(chain.request().newBuilder().url(url).build())
                }
            }
        }
        val config = SlsConfig(host = "sls.test", accessKeyId = "stub-access-key-id", accessKeySecret = secret)
        val merchants = object : MerchantConfigStore {
            override fun current() = MerchantConfig(account = "m1")
            override fun save(config: MerchantConfig) = Unit
            override fun clear() = Unit
        }
        return SlsLogger(SlsLogClient(http, config), scope, deviceInfo, merchants)
    }

    private fun awaitStub(name: String, ready: (JsonArray) -> Boolean): JsonArray {
        repeat(100) {
            val list = Json.parseToJsonElement(URI("$stubUrl/_stub/$name").toURL().readText()).jsonArray
            if (ready(list)) return list
            Thread.sleep(100)
        }
        error("stub $name never ready")
    }

    @Test
    fun authenticationEventArrivesSignedAndDecodedWithItsFields() {
        val sls = logger("stub-access-key-secret")
        sls.updateClientIp("203.0.113.7")
        sls.authentication(SlsLevel.ERROR, "登录失败", "INVALID_CREDENTIALS", 120)

        val log = awaitStub("sls") { it.isNotEmpty() }.single().jsonObject
        val contents = log["contents"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content }
        val deviceId = deviceInfo.current().deviceId
        assertEquals("vpn-booster", log["store"]!!.jsonPrimitive.content)
        assertEquals("Authentication", log["topic"]!!.jsonPrimitive.content)
        assertEquals(deviceId, log["source"]!!.jsonPrimitive.content)
        assertTrue(System.currentTimeMillis() / 1000 - log["time"]!!.jsonPrimitive.long in 0..30)
        // Every key is sent, empty values included.
        assertEquals(21, contents.size)
        val expected = mapOf(
            "level" to "ERROR", "event" to "Authentication", "app_name" to "vpn-booster", "env" to "dev",
            "client_ip" to "203.0.113.7", "uuid" to deviceId, "oaid" to "false", "message" to "登录失败",
            "code" to "INVALID_CREDENTIALS", "duration_ms" to "120", "exception" to "", "merchant" to "m1",
        )
        assertEquals(expected, contents.filterKeys { it in expected })
        assertTrue(contents["timestamp"]!!.matches(Regex("""\d{4}-\d\d-\d\dT\d\d:\d\d:\d\d\.\d{3}Z""")))
    }

    @Test
    fun rejectedSignatureIsTriedThreeTimesAndNothingIsStored() {
        logger("wrong-secret").heartbeat(SlsLevel.INFO, "心跳", "OK")

        fun posts(list: JsonArray) = list.map { it.jsonObject }
            .filter { it["path"]!!.jsonPrimitive.content.startsWith("/logstores/") }
            .map { it["status"]!!.jsonPrimitive.content.toInt() }
        awaitStub("requests") { posts(it).size >= 3 }
        // A fourth try would follow the third after 1 s.
        Thread.sleep(1500)
        assertEquals(listOf(403, 403, 403), posts(awaitStub("requests") { true }))
        assertEquals(0, awaitStub("sls") { true }.size)
    }
}
