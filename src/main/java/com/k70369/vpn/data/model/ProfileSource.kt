package com.k70369.vpn.data.model

import kotlinx.serialization.Serializable

/**
 * Where a tunnel profile came from. Serialized by constant name inside stored profiles.
 */
@Serializable
enum class ProfileSource {
    IMPORTED_WG,
    IMPORTED_OUTLINE,
    IMPORTED_XRAY
}
