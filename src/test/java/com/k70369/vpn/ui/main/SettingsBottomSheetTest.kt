/*
 * Checks the settings bottom sheet as a composable driven by its parameters: the account and build
 * version appear, the debug switch reports the flipped value through its callback, and log out
 * fires its callback once. A whitespace-only account is treated as blank and shown as a dash
 * placeholder.
 */
package com.k70369.vpn.ui.main

import android.app.Application
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.testsupport.ManifestProvidersRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsBottomSheetTest {
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    @Test
    fun showsAccountVersionDebugToggleAndLogsOut() {
        val toggled = mutableListOf<Boolean>()
        var logouts = 0
        rule.setContent {
            SettingsBottomSheet(
                onDismiss = {},
                account = "shop",
                showDebugUi = false,
                onShowDebugUiChange = { toggled += it },
                onLogout = { logouts++ },
            )
        }
        rule.onNodeWithText("shop").assertExists()
        rule.onNodeWithText(AppBuildConfig.appVersion).assertExists()
        // showDebugUi is false, so clicking the single toggleable node must report true, exactly
        // once.
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Log out").performClick()
        assertEquals(listOf(true), toggled)
        assertEquals(1, logouts)
    }

    @Test
    fun blankAccountShowsPlaceholder() {
        rule.setContent {
            // A single space rather than an empty string, so a blank but non-empty account must
            // also fall back to the placeholder.
            SettingsBottomSheet(onDismiss = {}, account = " ", showDebugUi = true, onShowDebugUiChange = {}, onLogout = {})
        }
        rule.onNodeWithText("—").assertExists()
    }
}
