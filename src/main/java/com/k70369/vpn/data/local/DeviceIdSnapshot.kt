package com.k70369.vpn.data.local

/** Device identifier, persisted once computed. */
data class DeviceIdSnapshot(
    val id: String,
    /** True when [id] was derived from the OAID. */
    val isOaid: Boolean,
)
