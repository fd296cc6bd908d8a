/*
 * Renders the login form composable under Robolectric with fixed inputs and no-op callbacks, then
 * checks what the user sees. setForm reads the UI state through a lambda inside setContent, so a
 * test backed by Compose state can swap states and recompose the same form, letting one
 * composition cover every error message. The password test drives the visibility toggle by its
 * content descriptions.
 */
package com.k70369.vpn.ui.login

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.k70369.vpn.testsupport.ManifestProvidersRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginContentTest {
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val rule = createComposeRule()

    /**
     * The state is a lambda read inside the composable block, so a mutableStateOf read there is
     * tracked and later writes recompose; a plain value would freeze the first state.
     */
    private fun setForm(state: () -> LoginUiState, password: String = "") {
        rule.setContent {
            LoginContent(
                uiState = state(),
                account = "alice@shop",
                onAccountChange = {},
                password = password,
                onPasswordChange = {},
                rememberCredentials = false,
                onRememberCredentialsChange = {},
                onLogin = {},
            )
        }
    }

    @Test
    fun eachErrorShowsItsOwnMessage() {
        var state by mutableStateOf(LoginUiState())
        setForm({ state })
        listOf(
            LoginError.Empty to "Please enter account and password.",
            LoginError.InvalidCredentials to "Incorrect account or password",
            LoginError.MerchantDisabled to "The merchant has been disabled",
            LoginError.RateLimited to "Too many login attempts",
            LoginError.Network to "Network error, try again",
            LoginError.GenericFailure to "Unknown error",
            LoginError.DebugMessage("HTTP 500 from /client/login") to "HTTP 500 from /client/login",
        ).forEach { (error, text) ->
            state = LoginUiState(error = error)
            // Each assignment above recomposes before this lookup, since the compose rule waits
            // for idle; DebugMessage shows its own text as given.
            rule.onNodeWithText(text).assertExists()
        }
    }

    @Test
    fun eyeButtonShowsAndHidesPassword() {
        setForm({ LoginUiState() }, password = "s3cret")
        // The field starts masked, so the plain password is not shown as node text until revealed.
        rule.onNodeWithText("s3cret").assertDoesNotExist()
        rule.onNodeWithContentDescription("Show input").performClick()
        rule.onNodeWithText("s3cret").assertExists()
        rule.onNodeWithContentDescription("Hide input").performClick()
        rule.onNodeWithText("s3cret").assertDoesNotExist()
    }
}
