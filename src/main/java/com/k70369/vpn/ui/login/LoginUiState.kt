/*
 * Login state values: loading and logged-in flags, optional LoginError, account, password and
 * remember flag, each with a default.
 */
package com.k70369.vpn.ui.login

data class LoginUiState(
    val isLoading: Boolean = false,
    val error: LoginError? = null,
    val isLoggedIn: Boolean = false,
    val account: String = "",
    val password: String = "",
    val rememberCredentials: Boolean = false,
)
