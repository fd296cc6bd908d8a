/*
 * Implements SlsTelemetry with overrides that return Unit and ignore their arguments, so code
 * given this object can report connection, heartbeat, authentication, profile and whitelist events
 * and session updates while nothing is built, stored or sent.
 */
package com.k70369.vpn.logging

import com.k70369.vpn.data.model.VpnServer

/** Default for classes built without telemetry: every call does nothing. */
object NoOpSlsTelemetry : SlsTelemetry {
    override fun connection(level: SlsLevel, message: String, stage: String, durationMs: Long?, exception: String) = Unit
    override fun heartbeat(level: SlsLevel, message: String, errorCode: String, durationMs: Long?, exception: String) = Unit
    override fun authentication(level: SlsLevel, message: String, errorCode: String, latencyMs: Long?, exception: String) = Unit
    override fun getProfile(level: SlsLevel, message: String, errorCode: String, durationMs: Long?, exception: String) = Unit
    override fun whitelist(
        level: SlsLevel,
        message: String,
        errorCode: String,
        elapsedMs: Long?,
        exception: String,
        dnsDiag: WhitelistDnsDiagnostics?,
    ) = Unit
    /**
     * The session setters keep no state either, so a server, inbound tag or client IP passed here
     * is not remembered, and clearSession has nothing to clear.
     */
    override fun updateProfile(server: VpnServer?, inboundTag: String) = Unit
    override fun updateClientIp(ip: String?) = Unit
    override fun clearSession() = Unit
}
