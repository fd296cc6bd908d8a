/*
 * Reads claims from a JWT payload without verifying it. payloadObject splits the token on dots,
 * decodes the second part through Base64UrlCodec and parses it as JSON. Each accessor returns null
 * on any failure.
 */
package com.k70369.vpn.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * JWT liveness: decode the (unverified) payload's exp claim. No signature
 * check.
 */
object JwtDecoder {
    private val json = Json { ignoreUnknownKeys = true; isLenient = true }

    fun expEpochSeconds(jwt: String): Long? {
        val obj = payloadObject(jwt) ?: return null
        return runCatching { obj["exp"]?.jsonPrimitive?.longOrNull }.getOrNull()
    }

    fun username(jwt: String): String? {
        return runCatching {
            payloadObject(jwt)?.get("username")?.jsonPrimitive?.contentOrNull
        }.getOrNull()
    }

    private fun payloadObject(jwt: String): JsonObject? {
        val parts = jwt.split('.')
        // Only the second segment is read, so a token with just two parts is still accepted.
        if (parts.size < 2) return null
        return runCatching {
            val payload = Base64UrlCodec.decodeString(parts[1])
            json.parseToJsonElement(payload).jsonObject
        }.getOrNull()
    }

    /**
     * The token is alive only while exp minus the skew exceeds now. With exp 1000 and skew 60, it
     * is alive for now below 940. A missing or unreadable exp counts as not alive.
     */
    fun isAlive(jwt: String, nowEpochSeconds: Long, skewSeconds: Long = 60): Boolean {
        val exp = expEpochSeconds(jwt) ?: return false
        return exp - skewSeconds > nowEpochSeconds
    }
}
