/*
 * Decodes Base64 text in either alphabet. decode maps URL-safe characters onto the standard ones
 * and restores missing padding. decodeStd then walks four-character groups and emits up to three
 * bytes per group. decodeString turns the result into UTF-8 text.
 */
package com.k70369.vpn.util

/**
 * Base64 codec supporting both standard + / and URL-safe - _ alphabets,
 * with or without padding.
 */
object Base64UrlCodec {
    fun decode(input: String): ByteArray {
        val normalized = input.replace('-', '+').replace('_', '/')
        // A remainder of 1 gets no padding, and decodeStd later drops that lone trailing
        // character.
        val padded = when (normalized.length % 4) {
            2 -> normalized + "=="
            3 -> normalized + "="
            else -> normalized
        }
        return decodeStd(padded)
    }

    fun decodeString(input: String): String =
        decode(input).decodeToString()

    private const val STD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
    private const val URL = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"

    private fun decodeStd(src: String): ByteArray {
        val s = src.filter { it != '\n' && it != '\r' && it != ' ' }
        val out = ArrayList<Byte>()
        var i = 0
        while (i < s.length) {
            val chunk = s.substring(i, minOf(i + 4, s.length))
            if (chunk.length < 2) break
            fun idx(c: Char): Int = STD.indexOf(c)
            val b0 = idx(chunk[0])
            val b1 = idx(chunk[1])
            // A group whose first two characters fall outside the alphabet is skipped whole, so
            // malformed input shortens the output instead of throwing.
            if (b0 < 0 || b1 < 0) { i += 4; continue }
            // Example: "TQ" is padded to "TQ==" and gives 19 and 16, so (19 shl 2) or (16 shr 4) =
            // 77, a single byte, and the '=' ends the group.
            out.add(((b0 shl 2) or (b1 shr 4)).toByte())
            if (chunk.length >= 3 && chunk[2] != '=') {
                val b2 = idx(chunk[2])
                if (b2 >= 0) out.add((((b1 and 0xf) shl 4) or (b2 shr 2)).toByte())
                if (chunk.length >= 4 && chunk[3] != '=') {
                    val b3 = idx(chunk[3])
                    if (b3 >= 0) out.add((((b2 and 3) shl 6) or b3).toByte())
                }
            }
            i += 4
        }
        return out.toByteArray()
    }
}
