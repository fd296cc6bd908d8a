/*
 * Carries the fields that SiteWebViewActivity.intent copies into launch extras.
 */
package com.k70369.vpn.ui.web

data class SiteLaunchData(
    val url: String,
    val ip: String,
    val cdnKey: String,
    val useCdnAuth: Boolean,
    val appUaSuffix: String,
)
