package com.k70369.vpn.util

/**
 * True when [latestVersion] is newer than [currentVersion]. Both are dotted versions compared part
 * by part as numbers; a missing part counts as 0, so "1.2" equals "1.2.0". Each part is read up to
 * its first non-digit ("3-beta" is 3). A blank [latestVersion] never requires an update.
 */
fun isUpdateRequired(currentVersion: String, latestVersion: String): Boolean {
    if (latestVersion.isBlank()) return false
    val current = versionParts(currentVersion)
    val latest = versionParts(latestVersion)
    for (i in 0 until maxOf(current.size, latest.size)) {
        val c = current.getOrElse(i) { 0 }
        val l = latest.getOrElse(i) { 0 }
        if (l != c) return l > c
    }
    return false
}

private fun versionParts(version: String): List<Int> =
    version.trim().split('.').map { part -> part.trim().takeWhile(Char::isDigit).toIntOrNull() ?: 0 }
