/*
 * Drives the status header and the shield button from one Compose state through disconnected,
 * connecting and connected, checking the header text at each step and clicking the shield each
 * time. Only the clicks made while disconnected and connected reach onToggle, so the button must
 * ignore taps while connecting even though enabled is true.
 */
package com.k70369.vpn.ui.main

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.testsupport.ManifestProvidersRule
import com.k70369.vpn.ui.main.components.CnStatusHeader
import com.k70369.vpn.ui.main.components.K2BoosterShieldButton
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StatusAndShieldTest {
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun headerFollowsStateAndShieldIgnoresTapsWhileConnecting() {
        // Both composables read this state, so each assignment below recomposes them together
        // before the next assertion runs.
        var state by mutableStateOf(VpnState.DISCONNECTED)
        var toggles = 0
        rule.setContent {
            Column {
                CnStatusHeader(state = state)
                K2BoosterShieldButton(state = state, onToggle = { toggles++ }, enabled = true)
            }
        }
        rule.onNodeWithText("Disconnected").assertExists()
        rule.onNodeWithContentDescription("VPN toggle").performClick()
        state = VpnState.CONNECTING
        rule.onNodeWithText("Connecting").assertExists()
        rule.onNodeWithContentDescription("VPN toggle").performClick()
        state = VpnState.CONNECTED
        rule.onNodeWithText("VPN connected").assertExists()
        rule.onNodeWithContentDescription("VPN toggle").performClick()
        // Three clicks, two counted: the one made while CONNECTING is dropped.
        assertEquals(2, toggles)
    }
}
