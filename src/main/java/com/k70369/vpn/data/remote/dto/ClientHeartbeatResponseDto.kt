package com.k70369.vpn.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Reply of POST /client/heartbeat. Every field may be absent; a session counts as kicked when
 * kicked is true or online_status is "kicked".
 */
@Serializable
data class ClientHeartbeatResponseDto(
    @SerialName("online_status")
    val onlineStatus: String? = null,
    @SerialName("kicked")
    val kicked: Boolean? = null,
    @SerialName("cooldown_remaining_seconds")
    val cooldownRemainingSeconds: Int? = null
)
