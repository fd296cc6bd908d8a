/*
 * Declares a telemetry sink with one call per event kind, each taking severity, message, a stage
 * or error code, and optional timing and exception text, alongside calls that set or clear session
 * context such as server, inbound tag and client IP.
 */
package com.k70369.vpn.logging

import com.k70369.vpn.data.model.VpnServer

interface SlsTelemetry {
    fun connection(level: SlsLevel, message: String, stage: String, durationMs: Long? = null, exception: String = "")
    fun heartbeat(level: SlsLevel, message: String, errorCode: String, durationMs: Long? = null, exception: String = "")

    fun authentication(level: SlsLevel, message: String, errorCode: String, latencyMs: Long? = null, exception: String = "")

    fun getProfile(level: SlsLevel, message: String, errorCode: String, durationMs: Long? = null, exception: String = "")

    /**
     * Only whitelist events accept DNS diagnostics, defaulting to null.
     */
    fun whitelist(
        level: SlsLevel,
        message: String,
        errorCode: String,
        elapsedMs: Long? = null,
        exception: String = "",
        dnsDiag: WhitelistDnsDiagnostics? = null,
    )

    fun updateProfile(server: VpnServer?, inboundTag: String)

    fun updateClientIp(ip: String?)

    fun clearSession()
}
