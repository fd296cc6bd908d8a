package com.k70369.vpn.data.remote

/**
 * code drives handling; debugMessage is optional detail beyond message.
 */
class LoginException(
    val code: ErrorCode,
    message: String,
    val debugMessage: String? = null
) : Exception(message)

/**
 * 將 HTTP 狀態碼 + 後端 code/cooldown 映射為 [ErrorCode]。
 */
internal fun errorCodeOf(status: Int, apiCode: String?, cooldownSec: Int?): ErrorCode =
    when (apiCode?.uppercase()) {
        "INVALID_CREDENTIALS" -> ErrorCode.InvalidCredentials
        "MERCHANT_DISABLED" -> ErrorCode.MerchantDisabled
        "TOKEN_EXPIRED" -> ErrorCode.TokenExpired
        "INVALID_REQUEST" -> ErrorCode.InvalidRequest
        "RATE_LIMITED" -> ErrorCode.RateLimited
        "INTERNAL_ERROR" -> ErrorCode.InternalError
        "NO_AUTH" -> ErrorCode.NoAuth
        "INVALID_TOKEN" -> ErrorCode.InvalidToken
        "SERVICE_EXPIRED" -> ErrorCode.ServiceExpired
        "SERVICE_DISABLED" -> ErrorCode.ServiceDisabled
        "USER_DISABLED" -> ErrorCode.AccountDisabled
        "ACCOUNT_LOGGED_IN_ELSEWHERE" -> ErrorCode.AccountLoggedInElsewhere
        "KICKED" -> ErrorCode.Kicked(cooldownSec ?: 0)
        else -> when (status) {
            // Status is used only when the backend code is absent or unrecognised; a known code
            // always overrides HTTP status.
            401 -> ErrorCode.TokenExpired
            // A missing cooldown becomes 0.
            403 -> ErrorCode.Kicked(cooldownSec ?: 0)
            else -> ErrorCode.Unknown("HTTP_$status")
        }
    }
