/*
 * Returns the MD5 digest of a string's UTF-8 bytes, or of raw bytes, as 32 lowercase hex
 * characters.
 */
package com.k70369.vpn.util

import java.security.MessageDigest

object Md5 {
    fun hash(input: String): String = hashBytes(input.toByteArray(Charsets.UTF_8))

    fun hashBytes(input: ByteArray): String {
        val digest = MessageDigest.getInstance("MD5").digest(input)
        return digest.joinToString(separator = "") {
            "%02x".format(it)
        }
    }

}
