package com.k70369.vpn

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.test.espresso.Espresso
import com.k70369.vpn.testsupport.ManifestProvidersRule
import com.k70369.vpn.testsupport.StubServer
import java.io.File
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, in its host Robolectric (not a test; surefire runs it only when named):
 *
 *     mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 *
 * Starts the stub server, sets up the host's stand-ins ([ManifestProvidersRule]), launches
 * MainActivity through the real Application, lets the splash finish and prints what the screen
 * shows; with `-Dstart.account=alice@m1 -Dstart.password=...`
 * it logs in first, and with `-Dstart.debug=true` it then turns the debug features on.
 * Saves target/start-screen.png where Robolectric's native graphics allow it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class StartApp {
    init {
        StubServer.start()
    }

    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun start() {
        settle()
        val account = System.getProperty("start.account")
        if (account != null) {
            rule.onAllNodes(hasSetTextAction())[0].performTextInput(account)
            rule.onAllNodes(hasSetTextAction())[1].performTextInput(System.getProperty("start.password").orEmpty())
            rule.onNode(hasClickAction() and hasText(LOGIN_LABEL)).performClick()
            settle()
        }
        if (System.getProperty("start.debug") == "true") {
            // The settings sheet (menu button, the first clickable node) holds the debug toggle.
            rule.onAllNodes(hasClickAction())[0].performClick()
            settle()
            rule.onNode(isToggleable()).performClick()
            Espresso.pressBack()
            settle()
        }
        println(rule.onRoot(useUnmergedTree = true).printToString())
        runCatching {
            val file = File("target/start-screen.png")
            val view = rule.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${file.absolutePath}")
        }.onFailure { println("no screenshot: ${it.message}") }
    }

    private fun settle() {
        repeat(10) {
            rule.mainClock.advanceTimeBy(1_000)
            Thread.sleep(300)
            rule.waitForIdle()
        }
    }

    private companion object {
        const val LOGIN_LABEL = "Log in"
    }
}
