/*
 * Turns a diagnostics record into JSON text, returning an empty string when the record is null or
 * holds no results.
 */
package com.k70369.vpn.logging

import kotlinx.serialization.json.Json

/**
 * 将白名单 DNS 诊断结果序列化为 JSON；无任何内容时返回空字符串。
 */
object WhitelistDnsDiagnosticsJson {
    private val json = Json {
        // Null fields are default values here, so they are left out of the output.
        encodeDefaults = false
        ignoreUnknownKeys = true
    }

    fun encode(diagnostics: WhitelistDnsDiagnostics?): String {
        if (diagnostics == null) return ""
        if (diagnostics.ken == null &&
            diagnostics.bili == null &&
            diagnostics.whitelist == null
        ) {
            return ""
        }
        return json.encodeToString(WhitelistDnsDiagnostics.serializer(), diagnostics)
    }
}
