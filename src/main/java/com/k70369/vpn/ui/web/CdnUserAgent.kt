package com.k70369.vpn.ui.web

import com.k70369.vpn.util.Md5
import com.k70369.vpn.util.currentTimeMillis
import com.k70369.vpn.util.platformDefaultUserAgent

/**
 * Builds the CDN auth prefix:
 *   {ts}_{md5(ts_cdnKey)}|f-host|{ip}:, |
 *
 * `ts` is the current time in seconds.
 */
internal fun buildCdnAuthPrefix(ip: String, cdnKey: String): String {
    // Whole seconds by integer division, e.g. 12345678 ms gives 12345; this one value is reused in
    // both hash and prefix.
    val ts = currentTimeMillis() / 1000
    // Hashes ts and key joined by an underscore.
    val md5 = Md5.hash("${ts}_$cdnKey")
    return "${ts}_${md5}|f-host|$ip:, |"
}

/** User-Agent suffix identifying this app (app version + UUID). */
internal fun appUaSuffix(appVersion: String, uuid: String): String =
    " K2Booster/$appVersion (uuid/$uuid)"

/** User-Agent used for probing: the CDN auth prefix followed by the platform's default UA. */
internal fun buildProbeUserAgent(ip: String, cdnKey: String): String =
    buildCdnAuthPrefix(ip, cdnKey) + " " + platformDefaultUserAgent()
