package com.k70369.vpn.debug

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.local.AndroidMerchantStorage
import com.k70369.vpn.data.model.ImportedProfileBlob
import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.model.VpnProtocol
import com.k70369.vpn.data.repository.EmptyVpnRepository
import com.k70369.vpn.domain.ServerListController
import com.k70369.vpn.testsupport.ManifestProvidersRule
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Import and clear through RealDebugFeatures, the merchant storage and the server list. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugImportTest {
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val fixture = DebugFeaturesFixture()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val list = ServerListController(EmptyVpnRepository(), fixture.storage, fixture.features, scope, ConfigImporter(Region.CN))

    @After
    fun tearDown() = scope.cancel()

    private fun openImportDialog(raw: String) {
        compose.setContent { fixture.features.ImportProfileEntry() }
        compose.onNodeWithText("Import custom VPN profile").performClick()
        compose.onNodeWithText("Paste an Xray share link", substring = true).performTextInput(raw)
    }

    @Test
    fun importedVlessLinkIsListedAndSurvivesAStoreRestart() {
        openImportDialog(VLESS)
        compose.onNodeWithText("Profile name").performTextInput("Tokyo test")
        compose.onNodeWithText("Import").performClick()

        compose.waitUntil(5_000) { list.servers.value.isNotEmpty() }
        assertEquals("Tokyo test", list.servers.value.single().name)
        compose.onNodeWithText("Import profile").assertDoesNotExist()
        val reread = AndroidMerchantStorage(fixture.app).getImported().single()
        assertEquals(VpnProtocol.XRAY to VLESS, reread.protocol to reread.rawText)
    }

    @Test
    fun cnDialogOffersNoWireGuardOrOutlineTab() {
        openImportDialog(VLESS)
        compose.onNodeWithText("Xray").assertExists()
        compose.onNodeWithText("WireGuard").assertDoesNotExist()
        compose.onNodeWithText("Outline").assertDoesNotExist()
    }

    @Test
    fun invalidTextShowsTheInvalidFormatErrorAndSavesNothing() {
        openImportDialog("not a share link")
        compose.onNodeWithText("Import").performClick()

        compose.onNodeWithText("Invalid config text").assertExists()
        assertTrue(fixture.storage.getImported().isEmpty())
    }

    @Test
    fun clearingEmptiesTheListOnlyAfterConfirming() {
        fixture.storage.saveImported(listOf(ImportedProfileBlob("x1", "Tokyo test", VpnProtocol.XRAY, VLESS, 1L)))
        list.loadServers()
        compose.waitUntil(5_000) { list.servers.value.isNotEmpty() }
        compose.setContent { fixture.features.ClearImportedProfilesEntry() }

        compose.onNodeWithText("Clear all imported VPN profiles").performClick()
        compose.onNodeWithText("Cancel").performClick()
        assertEquals(1, fixture.storage.getImported().size)

        compose.onNodeWithText("Clear all imported VPN profiles").performClick()
        compose.onNodeWithText("Clear").performClick()
        compose.waitUntil(5_000) { list.servers.value.isEmpty() }
        assertTrue(AndroidMerchantStorage(fixture.app).getImported().isEmpty())
    }

    private companion object {
        const val VLESS = "vless://0b7c1c4e-5a51-4e8e-9d5e-6b5f3c2a1d90@node-jp1.stub.test:8443" +
            "?security=tls&sni=node-jp1.stub.test&type=ws&path=%2Fws#Tokyo"
    }
}
