/*
 * Shows each MainError from a flow as one Snackbar message. VpnConnect shows its own reason text,
 * and every other case shows one of two strings given at construction.
 */
package com.k70369.vpn.ui.main

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.flow.FlowCollector

private class MainErrorCollector(
    private val snackbarHostState: SnackbarHostState,
    private val whitelistWarningText: String,
    private val genericFailureText: String,
) : FlowCollector<MainError> {

    override suspend fun emit(value: MainError) {
        when (value) {
            is MainError.VpnConnect -> snackbarHostState.showSnackbar(value.reason)
            MainError.WhitelistEmpty -> snackbarHostState.showSnackbar(whitelistWarningText)
            MainError.GenericFailure -> snackbarHostState.showSnackbar(genericFailureText)
            // A timeout reuses the generic failure text, so the user sees it the same way as
            // GenericFailure.
            MainError.ConnectTimeout -> snackbarHostState.showSnackbar(genericFailureText)
        }
    }
}
