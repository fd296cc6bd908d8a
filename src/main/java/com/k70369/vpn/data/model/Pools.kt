package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

/**
 * Ken server host pools, as {"main":[...],"backup":[...]}; an absent list decodes as empty.
 */
@Serializable
data class Pools(
    val main: List<String> = emptyList(),
    val backup: List<String> = emptyList()
)
