package com.k70369.vpn.data.remote

sealed class ErrorCode {
    data object InvalidCredentials : ErrorCode()
    data object AccountDisabled : ErrorCode()
    data object MerchantDisabled : ErrorCode()
    data object ServiceDisabled : ErrorCode()
    data object ServiceExpired : ErrorCode()
    data object AccountLoggedInElsewhere : ErrorCode()
    /**
     * Only Kicked carries data: the cooldown in seconds.
     */
    data class Kicked(val cooldownSec: Int) : ErrorCode()
    data object InvalidToken : ErrorCode()
    data object TokenExpired : ErrorCode()
    data object InvalidRequest : ErrorCode()
    data object NoAuth : ErrorCode()
    data object RateLimited : ErrorCode()
    data object InternalError : ErrorCode()
    /**
     * Fallback for codes not mapped above; keeps the raw server code.
     */
    data class Unknown(val rawCode: String) : ErrorCode()
}

/**
 * Only these codes end the session. Every other failure is treated as transient and keeps the
 * token.
 */
internal fun isLogoutCode(code: ErrorCode): Boolean {
    return code is ErrorCode.Kicked ||
        code == ErrorCode.TokenExpired ||
        code == ErrorCode.NoAuth ||
        code == ErrorCode.InvalidToken ||
        code == ErrorCode.AccountDisabled ||
        code == ErrorCode.ServiceDisabled ||
        code == ErrorCode.ServiceExpired ||
        code == ErrorCode.AccountLoggedInElsewhere
}
