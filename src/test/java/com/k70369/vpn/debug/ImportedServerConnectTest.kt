package com.k70369.vpn.debug

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.k70369.vpn.android.xray.XRayVpnService
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.testsupport.ManifestProvidersRule
import com.k70369.vpn.testsupport.AppKoin
import com.k70369.vpn.testsupport.StubServer
import com.k70369.vpn.testsupport.awaitOnMainLooper
import com.k70369.vpn.ui.login.LoginViewModel
import com.k70369.vpn.ui.main.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/**
 * Import a profile, choose it and connect, through the app's Koin modules against the stub: the
 * START sent to XRayVpnService carries the chosen profile.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ImportedServerConnectTest {
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val koin get() = GlobalContext.get()

    @Before
    fun setUp() = AppKoin.start()

    @After
    fun tearDown() = AppKoin.stop()

    @Test
    fun chosenImportedServerIsTheProfileSentToTheService() {
        ShadowVpnService.setPrepareResult(null)
        val login = koin.get<LoginViewModel>()
        login.login("alice@m1", "alice-pass")
        awaitOnMainLooper("login") { login.uiState.value.isLoggedIn.takeIf { it } }
        val main = koin.get<MainViewModel>()
        compose.setContent { koin.get<DebugFeatureScreens>().ImportProfileEntry() }
        compose.onNodeWithText("Import custom VPN profile").performClick()
        compose.onNodeWithText("Paste an Xray share link", substring = true).performTextInput(VLESS)
        compose.onNodeWithText("Profile name").performTextInput("Tokyo test")
        compose.onNodeWithText("Import").performClick()
        val imported = awaitOnMainLooper("imported server") { main.servers.value.firstOrNull { it.name == "Tokyo test" } }

        main.selectServer(imported)
        main.toggleVpn()

        val start = awaitOnMainLooper("START") { shadowOf(app).nextStartedService }
        assertEquals(XRayVpnService.ACTION_START, start.action)
        assertEquals(imported.profile.id, start.getStringExtra(XRayVpnService.EXTRA_TUNNEL_ID))
        val xray = start.getStringExtra(XRayVpnService.EXTRA_XRAY_JSON)!!
        assertTrue(xray, xray.contains("\"node-jp1.stub.test\"") && xray.contains(UUID))
        assertEquals(VpnState.CONNECTING, main.vpnState.value)
        assertEquals(imported, main.selectedServer.value)
    }

    private companion object {
        const val UUID = "0b7c1c4e-5a51-4e8e-9d5e-6b5f3c2a1d90"
        const val VLESS = "vless://$UUID@node-jp1.stub.test:8443?security=tls&sni=node-jp1.stub.test&type=ws&path=%2Fws#Tokyo"
    }
}
