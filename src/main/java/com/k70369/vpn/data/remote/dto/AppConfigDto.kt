/*
 * Decodes the app config JSON: per-platform versions, download URL lists and a maintenance flag,
 * each defaulting to empty or false when its key is absent.
 */
package com.k70369.vpn.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppConfigDto(
    @SerialName("android_version") val androidVersion: String = "",
    @SerialName("ios_version") val iosVersion: String = "",
    @SerialName("android_download_urls") val androidDownloadUrls: List<String> = emptyList(),
    @SerialName("ios_download_urls") val iosDownloadUrls: List<String> = emptyList(),
    @SerialName("maintenance") val maintenance: Boolean = false
)
