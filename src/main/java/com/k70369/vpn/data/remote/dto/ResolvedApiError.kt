/*
 * Holds the parts of an API error, each nullable, so any of them may be absent.
 */
package com.k70369.vpn.data.remote.dto

data class ResolvedApiError(
    val statusCode: Int?,
    val code: String?,
    val message: String?,
    val cooldownSec: Int?
)
