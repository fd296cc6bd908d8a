/*
 * Immutable connection details: a share link, node and protocol fields, plus optional expiry,
 * token, outbound JSON and inbound id.
 */
package com.k70369.vpn.data.model

data class ConnectionInfo(
    val shareLink: String,
    val nodeName: String,
    val protocol: String,
    val inboundTag: String,
    val expiresAt: String?,
    val accessToken: String?,
    val xrayOutboundJson: String? = null,
    val nodeInboundId: Int? = null,
)
