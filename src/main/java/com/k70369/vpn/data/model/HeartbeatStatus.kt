/*
 * Heartbeat result whose defaults mean not kicked, with a zero-second cooldown.
 */
package com.k70369.vpn.data.model

data class HeartbeatStatus(
    val kicked: Boolean = false,
    val cooldownSec: Int = 0
)
