/*
 * Models a connection response decoded by kotlinx.serialization, with snake_case JSON keys mapped
 * to properties.
 */
package com.k70369.vpn.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * Decoding fails when any of the first four keys is absent; the others default to null, and
 * xray_outbound stays a raw JsonObject.
 */
@Serializable
data class ConnectionResponseDto(
    @SerialName("share_link") val shareLink: String,
    @SerialName("node_name") val nodeName: String,
    @SerialName("protocol") val protocol: String,
    @SerialName("inbound_tag") val inboundTag: String,
    @SerialName("node_inbound_id") val nodeInboundId: Int? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("access_token") val accessToken: String? = null,
    @SerialName("xray_outbound") val xrayOutbound: JsonObject? = null
)
