/*
 * Hosts LoginContent for the LoginViewModel, which Koin supplies by default. The account, password
 * and remember flag are copied from uiState only on first composition and then kept locally, so
 * later uiState changes to those fields do not overwrite what the user types. Any edit to either
 * field clears a shown error, and the login action hands the current values to
 * loginWithCredentials.
 */
package com.k70369.vpn.ui.login

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import org.koin.compose.viewmodel.koinViewModel

/**
 * Login route: the form starts from the remembered credentials and calls [onLoginSuccess] once the
 * view model reports a login.
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    viewModel: LoginViewModel = koinViewModel(),
) {
    val uiState by viewModel.uiState.collectAsState()
    var account by remember { mutableStateOf(uiState.account) }
    val password = remember { mutableStateOf(uiState.password) }
    val rememberCredentials = remember { mutableStateOf(uiState.rememberCredentials) }

    // The effect restarts each time isLoggedIn changes, so onLoginSuccess runs once for each
    // switch to true, not on every recomposition.
    LaunchedEffect(uiState.isLoggedIn) {
        if (uiState.isLoggedIn) onLoginSuccess()
    }

    // loginWithCredentials receives account as its current string but password and
    // rememberCredentials as the MutableState holders themselves.
    LoginContent(
        uiState = uiState,
        account = account,
        onAccountChange = {
            account = it
            if (uiState.error != null) viewModel.clearError()
        },
        password = password.value,
        onPasswordChange = {
            password.value = it
            if (uiState.error != null) viewModel.clearError()
        },
        rememberCredentials = rememberCredentials.value,
        onRememberCredentialsChange = { rememberCredentials.value = it },
        onLogin = { loginWithCredentials(viewModel, account, password, rememberCredentials) },
    )
}
