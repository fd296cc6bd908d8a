/*
 * Handles each relogin reason by picking its matching text, which is given at construction. It
 * then runs the same steps for every reason: view model logout, then the relogin callback with
 * that text, then the logout callback.
 */
package com.k70369.vpn.ui.main

import kotlinx.coroutines.flow.FlowCollector

private class ReloginCollector(
    private val merchantMissingText: String,
    private val sessionInvalidText: String,
    private val forcedOfflineText: String,
    private val accountDisabledText: String,
    private val serviceDisabledText: String,
    private val serviceExpiredText: String,
    private val loggedInElsewhereText: String,
    private val viewModel: MainViewModel,
    private val onReloginRequired: (String) -> Unit,
    private val onLogout: () -> Unit,
) : FlowCollector<MainReloginReason> {

    override suspend fun emit(value: MainReloginReason) {
        // The when covers every enum value and has no else branch, so adding a reason will not
        // compile until its text is mapped here.
        val text = when (value) {
            MainReloginReason.MerchantMissing -> merchantMissingText
            MainReloginReason.SessionInvalid -> sessionInvalidText
            MainReloginReason.Kicked -> forcedOfflineText
            MainReloginReason.AccountDisabled -> accountDisabledText
            MainReloginReason.ServiceDisabled -> serviceDisabledText
            MainReloginReason.ServiceExpired -> serviceExpiredText
            MainReloginReason.LoggedInElsewhere -> loggedInElsewhereText
        }
        // The view model's logout is called before either callback, so navigation is triggered
        // only after that call returns.
        viewModel.logout()
        onReloginRequired(text)
        onLogout()
    }
}
