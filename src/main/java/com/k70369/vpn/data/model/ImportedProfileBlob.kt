/*
 * A record serializable with kotlinx.serialization that stores an imported profile's raw text with
 * its identifying metadata.
 */
package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ImportedProfileBlob(
    val id: String,
    val displayName: String,
    val protocol: VpnProtocol,
    val rawText: String,
    val createdAt: Long
)
