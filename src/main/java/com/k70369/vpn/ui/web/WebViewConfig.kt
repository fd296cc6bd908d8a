package com.k70369.vpn.ui.web

/**
 * What [SiteWebViewScreen] loads: [url], and the User-Agent parts around the WebView's own UA.
 * [cdnAuthPrefix] (see [buildCdnAuthPrefix]) is null when the site takes no CDN auth.
 */
data class WebViewConfig(
    val url: String,
    val cdnAuthPrefix: String?,
    val appUaSuffix: String,
) {
    /** `{cdnAuthPrefix} {defaultUa}{appUaSuffix}`, the same shape as [buildProbeUserAgent]. */
    fun userAgent(defaultUa: String): String =
        (cdnAuthPrefix?.let { "$it " } ?: "") + defaultUa + appUaSuffix
}
