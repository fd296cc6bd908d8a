/*
 * Turns a raw JSON error body into a ResolvedApiError, taking code, message and cooldown from a
 * nested detail object when present, otherwise from the top level.
 */
package com.k70369.vpn.data.remote.dto

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/** 優先解析巢狀 `detail` 物件，否則讀取頂層欄位；`message` 缺失時退回字串 `detail` */
internal fun resolveApiError(raw: String, json: Json): ResolvedApiError? {
    // Blank input returns null without parsing.
    if (raw.isBlank()) return null
    // Malformed JSON or a non-object root throws inside runCatching and becomes null.
    return runCatching { json.parseToJsonElement(raw).jsonObject }.getOrNull()?.let { obj ->
        val statusCode = obj["status_code"]?.jsonPrimitive?.intOrNull
        // status_code is read from the top level in both branches.
        val detailObj = obj["detail"] as? JsonObject
        if (detailObj != null) {
            ResolvedApiError(
                statusCode,
                detailObj["code"]?.jsonPrimitive?.contentOrNull,
                detailObj["message"]?.jsonPrimitive?.contentOrNull,
                detailObj["cooldown_remaining_seconds"]?.jsonPrimitive?.intOrNull
            )
        } else {
            // A string detail, e.g. {"detail":"Not found"}, becomes the message only when the
            // top-level message is missing.
            val detailStr = (obj["detail"] as? JsonPrimitive)?.contentOrNull
            ResolvedApiError(
                statusCode,
                obj["code"]?.jsonPrimitive?.contentOrNull,
                obj["message"]?.jsonPrimitive?.contentOrNull ?: detailStr,
                obj["cooldown_remaining_seconds"]?.jsonPrimitive?.intOrNull
            )
        }
    }
}
