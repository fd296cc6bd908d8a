/*
 * Holds one log event as typed fields and flattens it into an ordered list of string key/value
 * pairs.
 */
package com.k70369.vpn.logging

/**
 * Only durationMs is nullable, so callers must supply a string for every other field, even when it
 * is empty.
 */
data class SlsEvent(
    val timestamp: String,
    val level: SlsLevel,
    val event: SlsEventType,
    val appName: String,
    val env: String,
    val clientIp: String,
    val uuid: String,
    val oaid: String,
    val profile: String,
    val xrayServer: String,
    val xrayHostname: String,
    val message: String,
    val code: String,
    val durationMs: Long?,
    val exception: String,
    val device: String,
    val os: String,
    val appVersion: String,
    val merchant: String,
    val protocol: String,
    val dnsDiagnostics: String
) {
    /**
     * Builds the pairs in field order with snake_case keys, and enums give their constant name.
     * durationMs becomes decimal text, so 250 gives "250" and null gives an empty string. As a
     * result, every event yields the same 21 keys.
     */
    fun toContents(): List<Pair<String, String>> = listOf(
        "timestamp" to timestamp,
        "level" to level.name,
        "event" to event.name,
        "app_name" to appName,
        "env" to env,
        "client_ip" to clientIp,
        "uuid" to uuid,
        "oaid" to oaid,
        "profile" to profile,
        "xray_server" to xrayServer,
        "xray_hostname" to xrayHostname,
        "message" to message,
        "code" to code,
        "duration_ms" to (durationMs?.toString() ?: ""),
        "exception" to exception,
        "device" to device,
        "os" to os,
        "app_version" to appVersion,
        "merchant" to merchant,
        "protocol" to protocol,
        "dns_diagnostics" to dnsDiagnostics
    )
}
