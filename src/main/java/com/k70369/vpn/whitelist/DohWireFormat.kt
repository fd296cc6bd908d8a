/*
 * Builds DNS wire-format queries for DNS-over-HTTPS, encodes them as unpadded base64url, and reads
 * A or AAAA addresses from wire-format responses. buildQuery writes a 12-byte header and one
 * question. parseRecords skips the header and the first question, then walks each answer record,
 * using skipName to step over names that may be compressed.
 */
package com.k70369.vpn.whitelist

import kotlin.io.encoding.Base64
import kotlin.random.Random

internal object DohWireFormat {
  const val TYPE_A = 1
  const val TYPE_AAAA = 28

  fun buildQuery(hostname: String, qtype: Int): ByteArray {
    val labels = hostname.split('.').filter { it.isNotEmpty() }
    // Each label costs its length plus a length byte, followed by a zero root byte and 4 bytes of
    // QTYPE and QCLASS; for example, "a.bc" needs 2+3+1+4 = 10 bytes.
    val questionBytes = labels.sumOf { it.length + 1 } + 1 + 4
    val out = ByteArray(12 + questionBytes)
    var o = 0

    fun putU16(v: Int) {
      out[o++] = (v ushr 8 and 0xFF).toByte()
      out[o++] = (v and 0xFF).toByte()
    }

    // Header: ID, flags (recursion desired), QDCOUNT, ANCOUNT, NSCOUNT, ARCOUNT
    putU16(Random.nextInt(0, 0x10000))
    // 0x0100 sets only the recursion-desired bit.
    putU16(0x0100)
    putU16(1)
    putU16(0)
    putU16(0)
    putU16(0)

    for (label in labels) {
      out[o++] = label.length.toByte()
      label.encodeToByteArray().copyInto(out, o)
      o += label.length
    }
    out[o++] = 0

    // QTYPE, QCLASS (IN)
    putU16(qtype)
    putU16(1)

    return out.copyOf(o)
  }

  /**
   * Trailing '=' padding is removed because the DoH dns query parameter takes unpadded base64url.
   */
  fun encodeDnsQueryParameter(query: ByteArray): String =
      Base64.UrlSafe.encode(query).trimEnd('=')

  fun parseRecords(response: ByteArray, qtype: Int): List<String> {
    if (response.size < 12) return emptyList()
    val answerCount = readU16(response, 6)
    var offset = 12

    offset = skipName(response, offset)
    if (offset < 0) return emptyList()
    // Steps past the QTYPE and QCLASS of the single question.
    offset += 4

    val results = mutableListOf<String>()
    repeat(answerCount) {
      // return@repeat ends only this iteration, so each later iteration checks its bounds again.
      if (offset >= response.size) return@repeat
      offset = skipName(response, offset)
      // The fixed record part is TYPE(2) CLASS(2) TTL(4) RDLENGTH(2), which is why RDLENGTH is
      // read at offset+8.
      if (offset < 0 || offset + 10 > response.size) return@repeat
      val rtype = readU16(response, offset)
      val rdLength = readU16(response, offset + 8)
      offset += 10
      if (offset + rdLength > response.size) return@repeat
      val rdata = response.copyOfRange(offset, offset + rdLength)
      offset += rdLength
      // Records of other types, such as CNAME, are still stepped over so the answers after them
      // stay aligned.
      if (rtype != qtype) return@repeat

      when (rtype) {
        TYPE_A ->
            if (rdLength == 4) results += formatIpv4(rdata)
        TYPE_AAAA ->
            if (rdLength == 16) results += formatIpv6(rdata)
      }
    }

    return results
  }

  private fun readU16(d: ByteArray, i: Int): Int =
      ((d[i].toInt() and 0xFF) shl 8) or (d[i + 1].toInt() and 0xFF)

  // Returns the offset just past a (possibly compressed) name, or -1 if it runs off the end.
  private fun skipName(d: ByteArray, start: Int): Int {
    var i = start
    var jumped = false
    var resumeAt = -1
    while (i < d.size) {
      val len = d[i].toInt() and 0xFF
      if (len == 0) return if (jumped) resumeAt else i + 1
      // When the top two bits are set, the byte starts a pointer whose 14-bit target is an
      // absolute offset in the message.
      if (len and 0xC0 == 0xC0) {
        if (i + 1 >= d.size) return -1
        if (!jumped) {
          // Only the first pointer records where the record resumes, because later jumps land
          // elsewhere in the message.
          resumeAt = i + 2
          jumped = true
        }
        i = ((len and 0x3F) shl 8) or (d[i + 1].toInt() and 0xFF)
        continue
      }
      i += 1 + len
    }
    return -1
  }

  private fun formatIpv4(bytes: ByteArray): String =
      bytes.joinToString(".") { (it.toInt() and 0xFF).toString() }

  /**
   * Groups are hex with leading zeros dropped and no :: shortening, giving for example
   * 2001:db8:0:0:0:0:0:1.
   */
  private fun formatIpv6(bytes: ByteArray): String =
      (0 until 16 step 2).joinToString(":") { i ->
        (((bytes[i].toInt() and 0xFF) shl 8) or (bytes[i + 1].toInt() and 0xFF)).toString(16)
      }
}
