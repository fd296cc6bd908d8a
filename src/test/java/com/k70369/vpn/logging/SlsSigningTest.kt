/*
 * Tests the SLS request-signing helpers as plain JVM code. They cover how the string to sign is
 * joined, HMAC-SHA1 with Base64 output, the MD5 hex case, and GMT English date formats that ignore
 * the device's default zone and locale.
 */
package com.k70369.vpn.logging

import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

class SlsSigningTest {
    @Test
    fun stringToSignJoinsTheSixPartsWithNewlinesAndIsSignedWithHmacSha1Base64() {
        // The six parts are joined in the given order with single newlines and no trailing
        // newline. The headers part may itself contain newlines.
        val s = slsSignString("POST", "ABC", "application/x-protobuf", "Tue, 02 Jan 2024 03:04:05 GMT",
            "x-log-apiversion:0.6.0\nx-log-bodyrawsize:7", "/logstores/s/shards/lb")
        assertEquals(
            "POST\nABC\napplication/x-protobuf\nTue, 02 Jan 2024 03:04:05 GMT\n" +
                "x-log-apiversion:0.6.0\nx-log-bodyrawsize:7\n/logstores/s/shards/lb",
            s,
        )
        // RFC 2202-style vector: hmac-sha1("key", "The quick brown fox ...").
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=", slsSign("key", "The quick brown fox jumps over the lazy dog"))
    }

    @Test
    fun md5IsZeroPaddedHexInTheAskedCase() {
        // The digest of an empty input, as 32 hex digits, in upper case when the flag is true and
        // lower case when it is false.
        assertEquals("D41D8CD98F00B204E9800998ECF8427E", slsMd5Hex(ByteArray(0), true))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", slsMd5Hex(ByteArray(0), false))
    }

    @Test
    fun datesAreGmtInEnglishWhateverTheDeviceDefaults() {
        // The defaults are switched to a non-GMT zone and a non-English locale to prove the
        // formatters ignore them. The finally block restores both so other tests are not affected.
        val (tz, locale) = TimeZone.getDefault() to Locale.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"))
        Locale.setDefault(Locale.CHINA)
        try {
            // The same millisecond value goes through both formatters. The RFC 1123 form drops the
            // 678 ms, and the ISO form keeps them as ".678" with a Z suffix.
            assertEquals("Tue, 02 Jan 2024 03:04:05 GMT", slsRfc1123(1_704_164_645_678))
            assertEquals("2024-01-02T03:04:05.678Z", slsIso8601(1_704_164_645_678))
        } finally {
            TimeZone.setDefault(tz)
            Locale.setDefault(locale)
        }
    }
}
