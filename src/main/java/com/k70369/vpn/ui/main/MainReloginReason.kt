/*
 * Lists every reason that forces the user to log in again.
 */
package com.k70369.vpn.ui.main

enum class MainReloginReason {
    MerchantMissing,
    SessionInvalid,
    Kicked,
    AccountDisabled,
    ServiceDisabled,
    ServiceExpired,
    LoggedInElsewhere,
}
