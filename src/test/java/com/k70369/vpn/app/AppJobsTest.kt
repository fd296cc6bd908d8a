/*
 * End-to-end tests that launch the app in Robolectric against the stub server and drive the
 * Compose UI by its visible texts. They cover login, remembered credentials, the maintenance and
 * forced-update overlays, the VPN shield, logout, the merchant site page and debug profile import.
 * StubServer.admin calls set server-side state such as maintenance, minimum version or a kick
 * before launch, so the first screens already see it. VPN tests go through connect, which builds
 * XRayVpnService from the intent the app started. Disconnect tests later feed that same controller
 * the app's next service intent with start id 2, then destroy it.
 */
package com.k70369.vpn.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.android.xray.XRayVpnService
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.TokenStore
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.data.remote.ApiService
import com.k70369.vpn.data.whitelist.KenApiClient
import com.k70369.vpn.domain.ShadowTunBuilder
import com.k70369.vpn.domain.VpnManager
import com.k70369.vpn.testsupport.StubServer
import com.k70369.vpn.ui.web.SiteWebViewActivity
import java.io.File
import kotlinx.coroutines.runBlocking
import org.chromium.support_lib_glue.SupportLibReflectionUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowVpnService

class AppJobsTest : AppFixture() {

    /**
     * Read afresh on each access, so assertions see the TokenStore as it is after a login or
     * logout rather than an earlier snapshot.
     */
    private val token get() = koin.get<TokenStore>().getToken()

    @Test
    fun startShowsLoginWithoutSessionAndMainWithOne() {
        launch()
        awaitText(LOGIN)
        // Closing the scenario makes the next launch a new activity, which then finds the session
        // that storeSession writes.
        scenario.close()

        storeSession()
        launch()
        awaitText(IDLE_HINT)
        // The stored session is expected to be ALICE's account.
        awaitText(ALICE)
    }

    @Test
    fun loginReachesMainAndWrongPasswordShowsItsMessage() {
        launch()
        logIn(ALICE, "wrong-pass")
        // Debug builds show the backend's own text, release builds the app's message.
        awaitText(if (AppBuildConfig.isDebug) "invalid username or password" else "Incorrect account or password", substring = AppBuildConfig.isDebug)
        // A failed login must leave no token behind.
        assertNull(token)

        // The same form takes a second attempt with the right password after the error.
        logIn(ALICE, "alice-pass")
        awaitText(IDLE_HINT)
        assertNotNull(token)
    }

    @Test
    fun rememberedCredentialsRefillTheLoginAfterLogoutAndRelaunchUntilUnticked() {
        launch()
        awaitText(LOGIN)
        // onNode demands exactly one toggleable node, which here is the remember box; ticking it
        // before login is what lets logout keep the credentials.
        rule.onNode(isToggleable()).performClick()
        logIn(BOB, BOB_PASS)
        logOutFromSettings()
        assertLoginFilled(true)

        // Relaunching checks that the credentials outlive the activity, not just a logout inside
        // it.
        scenario.close()
        launch()
        assertLoginFilled(true)

        // Unticking the box, then logging in and out once more, must leave the form empty.
        rule.onNode(isToggleable()).performClick()
        logIn(BOB, BOB_PASS)
        logOutFromSettings()
        assertLoginFilled(false)
    }

    @Test
    fun maintenanceShowsItsOverlayWhoseButtonExits() {
        StubServer.admin("maintenance", "on" to "1")
        launch()
        awaitText("Under maintenance")
        rule.onNodeWithText("Exit app").performClick()
        // The button must finish the activity, not merely hide the overlay.
        assertTrue(activity().isFinishing)
    }

    @Test
    fun appConfigErrorAnswerIsAFailedCheckNotAnAllClear() = runBlocking {
        // The stub answers an unknown path with its JSON error body (HTTP 404).
        val api = ApiService(koin.get(named("default")), "${StubServer.url}/gone")
        assertTrue(runCatching { api.getAppConfig() }.isFailure)
    }

    @Test
    fun requiredNewerVersionShowsForceUpdateThatDownloadsAndInstalls() {
        // A required version above the app's own is what brings up the forced-update screen.
        StubServer.admin("min-version", "v" to "9.9.9")
        // Install permission is granted before launch so the update can reach the install step.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        launch()
        awaitText("New version required")
        // Taken first, so the updater's thread finds the same PackageInstaller.
        val installer = app.packageManager.packageInstaller
        rule.onNodeWithText("Update now").performClick()
        // Polled because download and install finish off the main thread; an open session shows
        // the install step began.
        await("install session") { installer.mySessions.isNotEmpty() }
        // The downloaded file must be exactly 327,680 bytes long.
        assertEquals(327_680L, File(app.filesDir, "update.apk").length())
    }

    @Test
    fun shieldConnectsAfterConsentOnKenRoutesAndDisconnects() {
        launch()
        logIn(ALICE, "alice-pass")
        val service = connect {
            // A non-null prepare result makes VpnService.prepare hand back a consent intent, so
            // the app has to ask before starting.
            ShadowVpnService.setPrepareResult(Intent(CONSENT))
            click(SHIELD)
            val consent = awaitValue("consent") { shadowOf(activity()).nextStartedActivityForResult }
            assertEquals(CONSENT, consent.intent.action)
            // Cleared before the answer arrives, so the app's next prepare check passes without
            // asking again.
            ShadowVpnService.setPrepareResult(null)
            // Delivers RESULT_OK for the consent request as if the user accepted, which lets the
            // app start the service.
            shadowOf(activity()).receiveResult(consent.intent, Activity.RESULT_OK, null)
        }
        // The Ken pool hosts (.1-.4) and the fixed hosts (.31, the stub's catch-all), as the stub's
        // DoH answers them; the server's own address stays outside.
        assertEquals(listOf(1, 2, 3, 4, 31).map { "198.51.100.$it/32" }.toSet(), ShadowTunBuilder.routes!!.toSet())

        // A second tap makes the app send a stop intent, handed to the same controller with start
        // id 2 after the 1 used in connect.
        click(SHIELD)
        service.withIntent(awaitService()).startCommand(0, 2)
        awaitText("Disconnected")
        service.destroy()
    }

    @Test
    fun kenIsAskedOnlyOverACertificateTheDeviceTrusts() = runBlocking {
        // The stub's HTTPS port answers Ken too, but with a certificate that no authority signed.
        koin.get<MerchantConfigStore>().save(MerchantConfig("m1", MerchantConfig.keyForAccount("m1"), kenPort = StubServer.tlsPort))
        // fetchKenInfo must yield null instead of anything the unsigned server returned.
        assertNull(koin.get<KenApiClient>().fetchKenInfo("127.0.0.1"))
    }

    @Test
    fun kickedHeartbeatReturnsToLoginWithItsMessage() {
        storeSession()
        // Set before launch, so the app's first heartbeat after start already gets the kick.
        StubServer.admin("kick", "account" to ALICE)
        launch()
        awaitText("You were signed out by the server. Sign in again.")
        assertTrue(shows(LOGIN))
        // Being sent back to login must also drop the stored token.
        assertNull(token)
    }

    @Test
    fun logoutDisconnectsAndShowsLoginWithTheSessionCleared() {
        launch()
        logIn(ALICE, "alice-pass")
        val service = connect { click(SHIELD) }
        // Logout must stop the VPN: the app starts the service again with a stop intent, delivered
        // with start id 2.
        click("Logout")
        service.withIntent(awaitService()).startCommand(0, 2)
        awaitText(LOGIN)
        // Polled because the token and merchant config may be cleared after the login screen
        // shows; both must end up empty.
        await("session cleared") { token == null && !koin.get<MerchantConfigStore>().current().isConfigured }
        assertEquals(VpnState.DISCONNECTED, koin.get<VpnManager>().state.value)
        service.destroy()
    }

    @Test
    fun enterSiteLoadsThePageThroughTheVpnProxyAndClosesItOnDisconnect() {
        launch()
        logIn(BOB, BOB_PASS)
        awaitText(IDLE_HINT)
        // Debug mode reveals the site button, which stays disabled while the VPN is down.
        turnDebugOn()
        awaitText("Connect the VPN to open the site")
        rule.onNodeWithText(ENTER_SITE).assertIsNotEnabled()
        val service = connect { click(SHIELD) }

        rule.onNodeWithText(ENTER_SITE).performClick()
        // Robolectric doesn't run the started activity, so it is built and set up from the intent
        // the app sent.
        val page = Robolectric.buildActivity(SiteWebViewActivity::class.java, awaitValue("site page") { shadowOf(app).nextStartedActivity }).setup()
        // awaitValue retries until findWebView finds a WebView in the page's view tree.
        val webView = awaitValue("web view") { page.get().window.decorView.findWebView() }
        // One rule matching every URL ("*") must route through the local proxy on port 10809.
        assertEquals(listOf(listOf("*", "http://127.0.0.1:10809")), SupportLibReflectionUtil.proxyRules!!.map { it.toList() })
        assertEquals("https://198.51.100.1:8443/site/m1/", shadowOf(webView).lastLoadedUrl)
        // The CDN auth prefix: "<seconds>_<md5>|f-host|<ip>:, |", then the platform's agent.
        assertTrue(webView.settings.userAgentString, Regex("""^\d+_[0-9a-f]{32}\|f-host\|.*""").matches(webView.settings.userAgentString))

        click(SHIELD)
        service.withIntent(awaitService()).startCommand(0, 2)
        awaitText("Disconnected")
        // Disconnecting must also finish the open site page; polled because it follows the state
        // change.
        await("site page closed") { page.get().isFinishing }
        service.destroy()
    }

    @Test
    fun settingsSheetShowsAccountAndVersion() {
        storeSession()
        launch()
        awaitText(IDLE_HINT)
        openSettingsSheet()
        rule.onNodeWithText(AppBuildConfig.appVersion).assertExists()
        // With the sheet open, exactly two nodes must carry ALICE's text.
        assertEquals(2, rule.onAllNodesWithText(ALICE).fetchSemanticsNodes().size)
    }

    @Test
    fun debugImportedProfileIsListedConnectsAndIsClearedAgain() {
        launch()
        logIn(BOB, BOB_PASS)
        awaitText(IDLE_HINT)
        turnDebugOn()
        // The entry sits in the debug section and may be off-screen, hence the scroll before the
        // click.
        rule.onNodeWithText("Import custom VPN profile").performScrollTo().performClick()
        awaitText(PASTE_LINK, substring = true)
        // The import dialog must offer neither WireGuard nor Outline.
        assertFalse(shows("WireGuard") || shows("Outline"))
        rule.onNodeWithText(PASTE_LINK, substring = true).performTextInput("not a share link")
        rule.onNodeWithText("Import").performClick()
        // Text that isn't a share link is refused with an error, and the dialog stays open for
        // another try.
        awaitText("Invalid config text")
        // performTextReplacement overwrites the rejected text in the same field.
        rule.onNodeWithText(PASTE_LINK, substring = true).performTextReplacement(VLESS)
        rule.onNodeWithText("Profile name").performTextInput(IMPORTED)
        rule.onNodeWithText("Import").performClick()
        await("import dialog closed") { !shows(PASTE_LINK, substring = true) }

        // The ▾ node opens the profile list.
        rule.onNodeWithText("▾").performClick()
        // The list is reloaded in the background after the import; wait for the name to show.
        awaitText(IMPORTED)
        rule.onNodeWithText(IMPORTED).performClick()
        click(SHIELD)
        val start = awaitService()
        assertEquals(XRayVpnService.ACTION_START, start.action)
        // The start intent carries the built Xray JSON; finding the link's user id in it shows the
        // imported profile is the one connected.
        assertTrue(start.getStringExtra(XRayVpnService.EXTRA_XRAY_JSON)!!.contains(VLESS_USER))

        rule.onNodeWithText("Clear all imported VPN profiles").performClick()
        // Clearing goes through a confirmation, after which the profile name must disappear.
        rule.onNodeWithText("Clear").performClick()
        await("imported profile cleared") { !shows(IMPORTED) }
    }

    /** Taps the shield through [tap], starts the service the app asked for and waits for CONNECTED. */
    private fun connect(tap: () -> Unit): ServiceController<XRayVpnService> {
        awaitText(IDLE_HINT)
        tap()
        // Start id 1 marks the first command; the disconnect steps later send id 2 to this same
        // controller.
        val service = Robolectric.buildService(XRayVpnService::class.java, awaitService()).create().startCommand(0, 1)
        awaitText("VPN connected")
        return service
    }

    private fun logOutFromSettings() {
        // Waits for the main screen first, since the settings sheet is opened from there.
        awaitText(IDLE_HINT)
        openSettingsSheet()
        rule.onNodeWithText("Log out").performClick()
    }

    /** The login form as the remembered credentials leave it: both fields and the box, or none. */
    private fun assertLoginFilled(filled: Boolean) {
        awaitText(LOGIN)
        // Tapped so the password text can be found by shows as well as the account name.
        click("Show input")
        assertEquals(filled, shows(BOB))
        assertEquals(filled, shows(BOB_PASS))
        rule.onNode(isToggleable()).apply { if (filled) assertIsOn() else assertIsOff() }
    }

    /**
     * Depth-first search: the view itself if it is a WebView, otherwise the first match among a
     * ViewGroup's children in order, otherwise null.
     */
    private fun View.findWebView(): WebView? =
        this as? WebView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).findWebView() } }

    /**
     * Each call takes the next service intent the app started, so start and stop intents are
     * consumed in the order they were sent.
     */
    private fun awaitService(): Intent = awaitValue("service start") { shadowOf(app).nextStartedService }

    private companion object {
        const val ALICE = "alice@m1"
        const val BOB = "bob@m1"
        const val BOB_PASS = "bob-pass"
        const val SHIELD = "VPN toggle"
        /**
         * A custom action, so the consent intent can be recognised among the started activities.
         */
        const val CONSENT = "test.VPN_CONSENT"
        const val ENTER_SITE = "Open merchant site"
        const val PASTE_LINK = "Paste an Xray share link"
        const val IMPORTED = "Tokyo test"
        const val VLESS_USER = "0b7c1c4e-5a51-4e8e-9d5e-6b5f3c2a1d90"
        /**
         * Embeds VLESS_USER, so the start intent's JSON can be searched for it.
         */
        const val VLESS = "vless://$VLESS_USER@node-jp1.stub.test:8443?security=tls&sni=node-jp1.stub.test&type=ws&path=%2Fws#Tokyo"
    }
}
