/*
 * Compose test of DebugPanel that logs one entry to DebugLogger, then checks three things. The log
 * stays hidden until Show is tapped, and Copy puts DebugLogger's plain text on the clipboard.
 * Clear empties the logger and brings up the empty message.
 */
package com.k70369.vpn.debug

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.k70369.vpn.testsupport.ManifestProvidersRule
import com.k70369.vpn.ui.debug.DebugPanel
import com.k70369.vpn.util.DebugLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DebugPanelTest {
    /**
     * Order 0 makes this rule the outer one, so the providers are in place before the compose rule
     * sets anything up.
     */
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    @After
    fun tearDown() {
        // DebugLogger is global, so it is cleared here as well as before the test; stopKoin lets
        // the next test start Koin again.
        stopKoin()
        DebugLogger.clear()
    }

    @Test
    fun expandCopyAndClearTheLog() {
        val app = RuntimeEnvironment.getApplication()
        startKoin { androidContext(app) }
        DebugLogger.clear()
        DebugLogger.log("Connect", "tunnel up")
        compose.setContent { DebugPanel() }

        // The log is collapsed at first, so even the entry's text is absent.
        compose.onNodeWithText("tunnel up", substring = true).assertDoesNotExist()
        compose.onNodeWithText("Show").performClick()
        compose.onNodeWithText("[Connect] tunnel up", substring = true).assertExists()

        compose.onNodeWithText("Copy").performClick()
        compose.onNodeWithText("Copied!").assertExists()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        // The clipboard must hold exactly what toPlainText gives.
        assertEquals(DebugLogger.toPlainText(), clip!!.getItemAt(0).text.toString())

        compose.onNodeWithText("Clear").performClick()
        // Clear must empty the logger itself, not only the panel's view of it.
        assertTrue(DebugLogger.entries.value.isEmpty())
        compose.onNodeWithText("No logs yet", substring = true).assertExists()
    }
}
