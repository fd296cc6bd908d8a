package com.k70369.vpn.app

import android.app.Application
import androidx.compose.runtime.CompositionLocal
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.k70369.vpn.MainActivity
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.domain.ShadowTunBuilder
import com.k70369.vpn.testsupport.ManifestProvidersRule
import com.k70369.vpn.testsupport.StubServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/**
 * The app as its host joins it: Robolectric creates SeldaRenApplication (which starts Koin with the
 * real modules) for each test, and [launch] starts MainActivity against the stub server. Koin is
 * stopped and the stub reset after each test; Robolectric clears the app's prefs per test.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp", shadows = [ShadowTunBuilder::class])
abstract class AppFixture {
    init {
        StubServer.start()
    }

    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val rule = createEmptyComposeRule()

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val koin: Koin get() = GlobalContext.get()
    protected lateinit var scenario: ActivityScenario<MainActivity>

    @OptIn(KoinInternalApi::class)
    @Before
    fun resetHost() {
        StubServer.admin("reset")
        ShadowVpnService.setPrepareResult(null)
        ShadowTunBuilder.routes = null
        // Compose keeps the first default of Koin's composition locals for the life of the class
        // loader, which Robolectric shares between tests; point them at this test's Koin.
        val holder = CompositionLocal::class.java.getDeclaredField("defaultValueHolder").apply { isAccessible = true }
        listOf(LocalKoinApplication to { koin }, LocalKoinScope to { koin.scopeRegistry.rootScope }).forEach { (local, value) ->
            val lazyValue = holder.get(local)
            lazyValue.javaClass.getDeclaredField("current\$delegate").apply { isAccessible = true }.set(lazyValue, lazy(value))
        }
    }

    @After
    fun tearDown() {
        if (::scenario.isInitialized) scenario.close()
        stopKoin()
        StubServer.admin("reset")
    }

    protected fun launch() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
    }

    /** A session as a past login leaves it: the stub's token stored and the merchant configured. */
    protected fun storeSession() = runBlocking {
        koin.get<AuthRepository>().login("alice", "alice-pass", "m1").getOrThrow()
        koin.get<MerchantConfigStore>().save(MerchantConfig("m1", MerchantConfig.keyForAccount("m1"), "alice@m1"))
    }

    protected fun logIn(account: String, password: String) {
        awaitText(LOGIN)
        rule.onAllNodes(hasSetTextAction())[0].performTextReplacement(account)
        rule.onAllNodes(hasSetTextAction())[1].performTextReplacement(password)
        rule.onNode(hasClickAction() and hasText(LOGIN)).performClick()
    }

    /** The settings sheet, through the menu button (the main screen's first clickable node). */
    protected fun openSettingsSheet() {
        rule.onAllNodes(hasClickAction())[0].performClick()
        awaitText("App version")
    }

    /** Settings sheet -> debug toggle on -> sheet closed. */
    protected fun turnDebugOn() {
        openSettingsSheet()
        rule.onNode(isToggleable()).performClick()
        Espresso.pressBack()
        rule.waitForIdle()
    }

    protected fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!runCatching(condition).getOrDefault(false)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            rule.mainClock.advanceTimeBy(200)
            Thread.sleep(20)
            rule.waitForIdle()
        }
    }

    protected fun <T : Any> awaitValue(what: String, value: () -> T?): T {
        var result: T? = null
        await(what) { value().also { result = it } != null }
        return result!!
    }

    protected fun activity(): MainActivity = awaitValue("activity") { var a: MainActivity? = null; scenario.onActivity { a = it }; a }

    protected fun shows(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()

    protected fun awaitText(text: String, substring: Boolean = false) = await(text) { shows(text, substring) }

    protected fun click(description: String) = rule.onAllNodesWithContentDescription(description)[0].performClick()

    protected companion object {
        const val LOGIN = "Log in"
        const val IDLE_HINT = "Tap the shield to start"
    }
}
