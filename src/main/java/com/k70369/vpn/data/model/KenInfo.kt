/*
 * Describes a configuration record decoded through kotlinx.serialization, where @SerialName maps
 * JSON keys such as "potocal" and "useagent" onto the property names.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a JSON object that leaves out a key still decodes; only the
 * nullable ones accept an explicit null.
 */
@Serializable
data class KenInfo(
    @SerialName("appid") val appId: String = "",
    val args: String = "",
    @SerialName("cdnkey") val cdnKey: String = "",
    val pools: Pools = Pools(),
    val port: String = "",
    @SerialName("potocal") val protocol: String = "",
    @SerialName("useagent") val useAgent: String = "",
    val msg: String? = "",
    @SerialName("clientip") val clientIp: String? = "",
    @SerialName("backup_urls") val backupUrls: List<String>? = emptyList(),
    @SerialName("backup_urls_enforced") val backupUrlsEnforced: Boolean? = false,
    @SerialName("debug_mode") val debugMode: Boolean? = false,
    @SerialName("emergency") val emergency: Boolean? = false
)
