package com.k70369.vpn.data.remote

/**
 * code drives handling; debugMessage is optional detail beyond message.
 */
class LoginException(
    val code: ErrorCode,
    message: String,
    val debugMessage: String? = null
) : Exception(message)
