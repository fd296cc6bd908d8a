/*
 * Prepares values for logging: shareLink strips credentials and query from links, mask keeps only
 * a value's ends, and present reports only whether a value is set.
 */
package com.k70369.vpn.logging

object SlsRedact {
    // Hides the user info and query of a share link; keeps scheme, host:port and fragment.
    fun shareLink(raw: String): String {
        if (raw.isBlank()) return ""
        val schemeEnd = raw.indexOf("://")
        if (schemeEnd < 0) return "***"
        val scheme = raw.substring(0, schemeEnd)
        val rest = raw.substring(schemeEnd + 3)
        val afterUser = rest.substringAfter('@', rest)
        val hashIdx = afterUser.indexOf('#')
        val hash = if (hashIdx >= 0) afterUser.substring(hashIdx) else ""
        val beforeHash = if (hashIdx >= 0) afterUser.substring(0, hashIdx) else afterUser
        val hostPort = beforeHash.substringBefore('?')
        return "$scheme://***@$hostPort$hash"
    }

    fun mask(value: String?, keep: Int = 4): String {
        val v = value.orEmpty()
        // Values up to 2*keep chars become all stars; with keep 4, "abcdefghij" gives
        // abcd****ghij.
        if (v.length <= keep * 2) return if (v.isEmpty()) "" else "*".repeat(v.length)
        return v.take(keep) + "****" + v.takeLast(keep)
    }

    fun present(value: String?): String =
        if (value.isNullOrBlank()) "N" else "Y"
}
