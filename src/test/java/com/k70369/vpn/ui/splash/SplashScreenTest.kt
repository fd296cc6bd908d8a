/*
 * Checks that the splash screen shows its brand texts and calls onTimeout exactly once, with the
 * test clock moved by hand.
 */
package com.k70369.vpn.ui.splash

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.k70369.vpn.testsupport.ManifestProvidersRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SplashScreenTest {
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun showsBrandThenTimesOutOnce() {
        var timeouts = 0
        // With auto-advance off, time moves only through advanceTimeBy, so the timeout must fall
        // after 500 ms and by 2,500 ms from setting the content.
        rule.mainClock.autoAdvance = false
        rule.setContent { SplashScreen(onTimeout = { timeouts++ }) }
        rule.mainClock.advanceTimeBy(500)
        rule.onNodeWithText("Secure VPN").assertExists()
        rule.onNodeWithText("Fast, stable, secure network").assertExists()
        assertEquals(0, timeouts)
        rule.mainClock.advanceTimeBy(2_000)
        assertEquals(1, timeouts)
    }
}
