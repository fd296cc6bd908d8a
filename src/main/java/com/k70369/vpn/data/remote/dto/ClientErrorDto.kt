/*
 * Holds an error response body for kotlinx.serialization; every field defaults to null, so absent
 * keys still decode.
 */
package com.k70369.vpn.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientErrorDto(
    @SerialName("status_code")
    val statusCode: Int? = null,
    val detail: String? = null,
    val code: String? = null,
    val message: String? = null
)
