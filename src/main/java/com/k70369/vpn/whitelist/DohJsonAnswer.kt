/*
 * Holds one answer record of a DNS JSON reply, and any field missing from the JSON takes its
 * default.
 */
package com.k70369.vpn.whitelist

import kotlinx.serialization.Serializable

@Serializable
internal data class DohJsonAnswer(
    val name: String = "",
    val type: Int = 0,
    val data: String = "",
)
