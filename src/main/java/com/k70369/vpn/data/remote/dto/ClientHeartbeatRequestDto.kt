/*
 * Carries a heartbeat request body, serialized under snake_case JSON keys; only deviceId must be
 * given, while the app version and inbound id may stay null.
 */
package com.k70369.vpn.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClientHeartbeatRequestDto(
    @SerialName("device_id")
    val deviceId: String,
    @SerialName("app_version")
    val appVersion: String? = null,
    @SerialName("node_inbound_id")
    val nodeInboundId: Int? = null
)
