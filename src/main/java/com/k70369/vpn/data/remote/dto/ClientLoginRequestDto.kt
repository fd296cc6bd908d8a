package com.k70369.vpn.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of POST /client/login. resellerUsername is the merchant part of "user@merchant" and may be
 * empty; device name and version may be null.
 */
@Serializable
data class ClientLoginRequestDto(
    @SerialName("username")
    val username: String,
    @SerialName("password")
    val password: String,
    @SerialName("reseller_username")
    val resellerUsername: String,
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("device_name")
    val deviceName: String? = null,
    @SerialName("app_version")
    val appVersion: String? = null
)
