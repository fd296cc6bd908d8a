package com.k70369.vpn.whitelist

import kotlin.random.Random

/**
 * Fixed whitelist inputs: hosts that are always routed through the tunnel, whatever the merchant's
 * Ken server returns.
 */
object WhitelistConstants {

    /**
     * Apex domains served by wildcard DNS. Each is queried under a fresh random label (see
     * [attachRandomSubdomain]) so the answer is not a cached one.
     */
    val DYNAMIC_DOMAIN_LIST: List<String> = listOf(
        "edge-a.k70369.example",
        "edge-b.k70369.example",
    )

    val DYNAMIC_DOMAIN_LIST2: List<String> = listOf(
        "static-a.k70369.example",
    )

    /** Endpoints that answer with the caller's public IPv4 address as text. */
    val PUBLIC_IP_PROBE_URLS: List<String> = listOf(
        "https://api.ipify.org",
        "https://checkip.amazonaws.com",
        "https://icanhazip.com",
    )

    /** Entry points of the merchant's Ken server, one per mirror. */
    fun getEosList(account: String): List<String> = listOf(
        "https://$account.ken-a.k70369.example",
        "https://$account.ken-b.k70369.example",
    )

    /** "example.com" becomes e.g. "q3x9k2m7.example.com". */
    fun attachRandomSubdomain(apex: String): String {
        val label = (1..RANDOM_LABEL_LENGTH)
            .map { LABEL_CHARS[Random.nextInt(LABEL_CHARS.length)] }
            .joinToString("")
        return "$label.$apex"
    }

    private const val RANDOM_LABEL_LENGTH = 8
    private const val LABEL_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789"
}
