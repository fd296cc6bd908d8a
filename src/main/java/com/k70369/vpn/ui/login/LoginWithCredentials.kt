/*
 * Passes the account, plus the current password and remember-flag state values, to
 * LoginViewModel.login.
 */
package com.k70369.vpn.ui.login

import androidx.compose.runtime.MutableState

/** 呼叫 ViewModel 登入 */
internal fun loginWithCredentials(
    viewModel: LoginViewModel,
    account: String,
    password: MutableState<String>,
    rememberCredentials: MutableState<Boolean>,
) {
    // Both states are read at call time, so the latest edits are sent.
    viewModel.login(account, password.value, rememberCredentials.value)
}
