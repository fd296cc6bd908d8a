/*
 * Renders the debug enter-site entry under Robolectric with a fake VPN that always reports
 * CONNECTED, taps its button, and checks that a missing merchant ends in an error message rather
 * than a started activity. The entry's launcher works on a coroutine scope owned by the test, so
 * that scope is cancelled after each test. The stub server starts before each test.
 */
package com.k70369.vpn.debug

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.k70369.vpn.data.model.HandshakeLevel
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.domain.VpnEvent
import com.k70369.vpn.domain.VpnManager
import com.k70369.vpn.domain.WhitelistAppliedProfile
import com.k70369.vpn.testsupport.ManifestProvidersRule
import com.k70369.vpn.testsupport.StubServer
import com.k70369.vpn.ui.web.AndroidSiteLauncher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Enter site without a merchant: the resolver's error path through AndroidSiteLauncher (the page itself: AppJobsTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EnterSiteTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule's and its
     * teardown runs after it.
     */
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val app = RuntimeEnvironment.getApplication()
    private val vpn = ConnectedVpn()
    /**
     * Unconfined runs launched work at once on the calling thread until its first suspension.
     * SupervisorJob keeps one failed child from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Unconfined)
    private val fixture by lazy { DebugFeaturesFixture(AndroidSiteLauncher(app, vpn, scope)) }

    @Before
    fun startStub() {
        StubServer.start()
    }

    @After
    fun tearDown() = scope.cancel()

    @Test
    fun withoutMerchantShowsMerchantMissing() {
        compose.setContent { fixture.features.EnterSiteEntry(connected = true) }
        compose.onNodeWithText("Open merchant site").performClick()

        // The lookup finishes asynchronously, so this polls for up to 5,000 ms. onAllNodesWithText
        // does not throw while the text is absent, which is why the node list is checked for
        // emptiness.
        compose.waitUntil(5_000) {
            compose.onAllNodesWithText("No merchant site was found; cannot open it.").fetchSemanticsNodes().isNotEmpty()
        }
        // No activity intent was fired, so the error path stopped before any launch.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * The state is fixed at CONNECTED with full handshake freshness. Every action is a no-op, and
     * the events flow never emits.
     */
    private class ConnectedVpn : VpnManager {
        override val state = MutableStateFlow(VpnState.CONNECTED)
        override val handshakeFreshness = MutableStateFlow(HandshakeLevel.BAR_4)
        override val events = MutableSharedFlow<VpnEvent>()
        override suspend fun connect(applied: WhitelistAppliedProfile) = Unit
        override suspend fun retryConnect() = Unit
        override suspend fun disconnect() = Unit
        override fun dispose() = Unit
    }
}
