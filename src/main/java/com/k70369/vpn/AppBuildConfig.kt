/*
 * Holds app-wide settings: fixed API base URL, version, debug flag.
 */
package com.k70369.vpn

import com.k70369.vpn.shared.BuildConfig

object AppBuildConfig {
    val apiBaseUrl: String = "https://api.example"
    val appVersion: String = "1.0.0"
    val isDebug: Boolean = BuildConfig.DEBUG
}
