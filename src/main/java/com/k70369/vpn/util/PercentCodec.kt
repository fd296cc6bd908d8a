package com.k70369.vpn.util

/**
 * Percent-decodes a string, treating `+` as a space.
 *
 * The byte accumulator handles multi-byte UTF-8 sequences spread over
 * several percent-escapes.
 */
fun String.percentDecode(): String {
    if (isEmpty()) return this
    val bytes = ArrayList<Byte>(length)
    var i = 0
    while (i < length) {
        val c = this[i]
        when {
            c == '%' && i + 2 < length -> {
                val hex = substring(i + 1, i + 3)
                val v = hex.toIntOrNull(16)
                if (v != null) {
                    bytes.add(v.toByte())
                    i += 3
                } else {
                    // Invalid percent-sequence — pass `%` through as a literal byte.
                    for (b in c.toString().encodeToByteArray()) bytes.add(b)
                    i += 1
                }
            }
            c == '+' -> {
                bytes.add(' '.code.toByte())
                i += 1
            }
            else -> {
                // Encode the char (or a whole surrogate pair) as UTF-8 and
                // accumulate the resulting bytes so characters in the raw
                // input survive intact.
                val end = if (c.isHighSurrogate() && i + 1 < length && this[i + 1].isLowSurrogate()) i + 2 else i + 1
                for (b in substring(i, end).encodeToByteArray()) bytes.add(b)
                i = end
            }
        }
    }
    return bytes.toByteArray().decodeToString()
}

/** Call form of [String.percentDecode]. */
@JvmName("percentDecodeOf")
fun percentDecode(s: String): String = s.percentDecode()
