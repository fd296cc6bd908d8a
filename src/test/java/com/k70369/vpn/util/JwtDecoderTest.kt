/*
 * Builds tokens from literal JSON and checks how JwtDecoder reads the exp and username claims and
 * judges liveness; malformed tokens must give no expiry and never count as alive.
 */
package com.k70369.vpn.util

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class JwtDecoderTest {
    private fun b64(s: String) = Base64.getUrlEncoder().withoutPadding().encodeToString(s.toByteArray())
    /**
     * Header and payload are URL-safe base64 without padding; the third segment is arbitrary text.
     */
    private fun jwt(payload: String) = b64("""{"alg":"HS256"}""") + "." + b64(payload) + ".sig"

    @Test
    fun payloadClaimsAndLivenessWithSkew() {
        val token = jwt("""{"exp":2000,"username":"ä?>user@m1"}""")
        assertEquals(2000L, JwtDecoder.expEpochSeconds(token))
        assertEquals("ä?>user@m1", JwtDecoder.username(token))
        // With exp 2000, alive at 1939 but not at 1940: the default skew is 60 seconds and now
        // plus skew must stay below exp, while skew 0 keeps 1999 alive.
        assertTrue(JwtDecoder.isAlive(token, nowEpochSeconds = 1939))
        assertFalse(JwtDecoder.isAlive(token, nowEpochSeconds = 1940))
        assertTrue(JwtDecoder.isAlive(token, nowEpochSeconds = 1999, skewSeconds = 0))
    }

    @Test
    fun malformedTokensAreNotAlive() {
        for (t in listOf("no-dots", b64("x") + "." + b64("not json") + ".s", jwt("""{"exp":"soon"}"""), jwt("[1]"))) {
            assertNull(t, JwtDecoder.expEpochSeconds(t))
            assertFalse(t, JwtDecoder.isAlive(t, 0))
        }
        assertNull(JwtDecoder.username(jwt("""{"exp":1}""")))
    }
}
