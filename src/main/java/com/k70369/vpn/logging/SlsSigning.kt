package com.k70369.vpn.logging

import com.k70369.vpn.util.Md5
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.io.encoding.Base64

/**
 * SLS 待签名字符串：METHOD / Content-MD5 / Content-Type / Date / CanonicalizedLOGHeaders /
 * CanonicalizedResource，以换行连接。
 */
internal fun slsSignString(
    method: String,
    contentMd5: String,
    contentType: String,
    date: String,
    canonicalizedLogHeaders: String,
    canonicalizedResource: String,
): String = listOf(method, contentMd5, contentType, date, canonicalizedLogHeaders, canonicalizedResource)
    .joinToString("\n")

/** Base64(hmac-sha1(secret, stringToSign))。 */
internal fun slsSign(accessKeySecret: String, stringToSign: String): String {
    val mac = Mac.getInstance("HmacSHA1")
    mac.init(SecretKeySpec(accessKeySecret.toByteArray(Charsets.UTF_8), "HmacSHA1"))
    return Base64.Default.encode(mac.doFinal(stringToSign.toByteArray(Charsets.UTF_8)))
}

/** body 的 MD5 十六进制；SLS 的 Content-MD5 要求大写。 */
internal fun slsMd5Hex(bytes: ByteArray, upperCase: Boolean): String =
    Md5.hashBytes(bytes).let { if (upperCase) it.uppercase(Locale.US) else it }

/** HTTP Date 头格式，如 `Tue, 02 Jan 2024 03:04:05 GMT`。 */
internal fun slsRfc1123(epochMillis: Long): String =
    utcFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'").format(Date(epochMillis))

/** 事件时间戳，如 `2024-01-02T03:04:05.678Z`（UTC）。 */
internal fun slsIso8601(epochMillis: Long): String =
    utcFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(Date(epochMillis))

// SimpleDateFormat is not thread-safe, so each call builds its own.
private fun utcFormat(pattern: String) = SimpleDateFormat(pattern, Locale.US).apply {
    timeZone = TimeZone.getTimeZone("GMT")
}
