package com.k70369.vpn.data.remote

/**
 * Device identity for the backend; optional fields stay null rather than blank.
 */
data class ClientDeviceInfo(
    val deviceId: String,
    val isOaid: Boolean = false,
    val deviceName: String? = null,
    val appVersion: String? = null,
)
