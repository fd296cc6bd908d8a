/*
 * Holds an account and password pair as one kotlinx-serializable value.
 */
package com.k70369.vpn.data.local

import kotlinx.serialization.Serializable

@Serializable
data class RememberedCredentials(
    val account: String,
    val password: String,
)
