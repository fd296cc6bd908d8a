@file:JvmName("LoginViewModelKt")

package com.k70369.vpn.ui.login

import com.k70369.vpn.data.local.ConnectionStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.RememberedCredentialsStore
import com.k70369.vpn.data.remote.ErrorCode
import com.k70369.vpn.data.remote.LoginException
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController

/**
 * Session and token codes are not expected at login, so they map to the generic failure.
 */
internal fun ErrorCode.toLoginError(): LoginError = when (this) {
    ErrorCode.InvalidCredentials -> LoginError.InvalidCredentials
    ErrorCode.MerchantDisabled,
    ErrorCode.AccountDisabled,
    ErrorCode.ServiceDisabled,
    ErrorCode.ServiceExpired,
    -> LoginError.MerchantDisabled

    ErrorCode.RateLimited -> LoginError.RateLimited

    ErrorCode.InvalidRequest,
    ErrorCode.InternalError,
    is ErrorCode.Unknown,
    ErrorCode.AccountLoggedInElsewhere,
    ErrorCode.InvalidToken,
    ErrorCode.NoAuth,
    ErrorCode.TokenExpired,
    is ErrorCode.Kicked,
    -> LoginError.GenericFailure
}

internal fun debugLoginMessage(error: Throwable?): String {
    if (error == null) {
        return "Unknown error"
    }
    val message =
        when (error) {
            is LoginException -> error.debugMessage ?: error.message
            else -> error.message
        }
    // A non-blank message is used first. Otherwise the class name is used, and "Unknown error"
    // when that is null too.
    return message?.takeIf(String::isNotBlank) ?: error::class.simpleName ?: "Unknown error"
}

/** Builds the login view model with the build's own debug-error setting. */
fun createLoginViewModel(
    authRepository: AuthRepository,
    merchantConfigStore: MerchantConfigStore,
    connectionStore: ConnectionStore,
    rememberedCredentialsStore: RememberedCredentialsStore,
    connectionSource: ConnectionSource,
    serverListController: ServerListController,
): LoginViewModel = LoginViewModel(
    authRepository,
    merchantConfigStore,
    connectionStore,
    rememberedCredentialsStore,
    connectionSource,
    serverListController,
)
