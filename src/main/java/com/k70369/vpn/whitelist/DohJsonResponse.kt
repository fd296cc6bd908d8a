/*
 * Maps the top-level JSON object's "Answer" array to answer, which stays null when that key is
 * absent.
 */
package com.k70369.vpn.whitelist

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DohJsonResponse(
    @SerialName("Answer")
    val answer: List<DohJsonAnswer>? = null,
)
