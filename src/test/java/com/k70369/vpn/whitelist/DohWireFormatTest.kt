/*
 * Checks DohWireFormat against hand-built DNS wire messages: a query carries one recursive
 * question and encodes as unpadded URL-safe base64, answers are read through name compression and
 * filtered by type, and error or truncated responses give an empty list.
 */
package com.k70369.vpn.whitelist

import java.util.Base64
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric: buildQuery's kotlin.random.Random probes android.os.Build, which outside the sandbox
 * fails and leaves Build broken for every later Robolectric test in this JVM.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DohWireFormatTest {
    private fun bytes(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    /**
     * Wire form of example.com: length-prefixed labels, a zero terminator, then type A and class
     * IN, 17 bytes in all.
     */
    private val question = bytes(7, *"example".map { it.code }.toIntArray(), 3, *"com".map { it.code }.toIntArray(), 0, 0, 1, 0, 1)

    /**
     * Twelve-byte header: id 0x1234, the given flags, one question, the given answer count, no
     * authority or additional records.
     */
    private fun header(flags: Int, answers: Int) = bytes(0x12, 0x34, flags shr 8, flags and 0xFF, 0, 1, 0, answers, 0, 0, 0, 0)

    private fun record(name: ByteArray, type: Int, rdata: ByteArray) =
        name + bytes(0, type, 0, 1, 0, 0, 0x0E, 0x10, 0, rdata.size) + rdata

    @Test
    fun queryHasOneRecursiveQuestionAndUnpaddedUrlSafeEncoding() {
        val q = DohWireFormat.buildQuery("example.com.", DohWireFormat.TYPE_AAAA)
        // Bytes 0 and 1 are the random id and are skipped; flags 0x0100 set only recursion
        // desired.
        assertArrayEquals(bytes(0x01, 0x00, 0, 1, 0, 0, 0, 0, 0, 0), q.copyOfRange(2, 12))
        assertArrayEquals(question.copyOf(question.size - 4) + bytes(0, 28, 0, 1), q.copyOfRange(12, q.size))

        val param = DohWireFormat.encodeDnsQueryParameter(q)
        assertFalse(param, param.any { it == '=' || it == '+' || it == '/' })
        assertArrayEquals(q, Base64.getUrlDecoder().decode(param))
    }

    @Test
    fun answersAreReadThroughCompressedNamesAndFilteredByType() {
        val www = bytes(3, 'w'.code, 'w'.code, 'w'.code, 0xC0, 12)
        val response = header(0x8180, 4) + question +
            record(bytes(0xC0, 12), 5, www) +
            record(www, 1, bytes(93, 184, 216, 34)) +
            record(bytes(0xC0, 12), 28, bytes(0x26, 0x06, 0x28, 0, 2, 0x20, 0, 1, 2, 0x48, 0x18, 0x93, 0x25, 0xC8, 0x19, 0x46)) +
            record(bytes(0xC0, 12), 1, bytes(10, 0, 0))
        assertEquals(listOf("93.184.216.34"), DohWireFormat.parseRecords(response, DohWireFormat.TYPE_A))
        assertEquals(listOf("2606:2800:220:1:248:1893:25c8:1946"), DohWireFormat.parseRecords(response, DohWireFormat.TYPE_AAAA))
    }

    @Test
    fun nxdomainAndTruncatedResponsesYieldNothing() {
        val a = record(bytes(0xC0, 12), 1, bytes(1, 2, 3, 4))
        assertEquals(emptyList<String>(), DohWireFormat.parseRecords(header(0x8183, 0) + question, DohWireFormat.TYPE_A))
        // The answer is cut one byte into its four data bytes; the next case is shorter than a
        // header.
        assertEquals(emptyList<String>(), DohWireFormat.parseRecords((header(0x8180, 1) + question + a).copyOf(12 + question.size + 13), DohWireFormat.TYPE_A))
        assertEquals(emptyList<String>(), DohWireFormat.parseRecords(header(0x8180, 1).copyOf(11), DohWireFormat.TYPE_A))
    }
}
