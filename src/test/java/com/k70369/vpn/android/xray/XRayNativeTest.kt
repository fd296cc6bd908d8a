/*
 * Runs XRayNative under Robolectric. It starts and stops libXray with a config built from a parsed
 * VLESS URL, then checks which result strings count as success and what error text is taken from
 * them.
 */
package com.k70369.vpn.android.xray

import com.k70369.vpn.config.VlessUrlParser
import com.k70369.vpn.config.XrayJsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class XRayNativeTest {

    @Test
    fun builtConfigRunsAndStopsThroughLibXray() {
        val config = XrayJsonBuilder.build(VlessUrlParser.parse("vless://u@vl.example.com:443?security=tls&sni=vl.example.com"))
        val result = XRayNative.runXrayFromJSON("/tmp/dat", config)
        assertTrue(result, XRayNative.isSuccessResult(result))
        // The state flag is true after a successful start and false after stop.
        assertTrue(XRayNative.getXrayState())
        assertTrue(XRayNative.isSuccessResult(XRayNative.stopXray()))
        assertFalse(XRayNative.getXrayState())

        // A config with inbounds but no outbounds is rejected, and its error text is returned as
        // is.
        val failed = XRayNative.runXrayFromJSON("/tmp/dat", """{"inbounds":[]}""")
        assertFalse(XRayNative.isSuccessResult(failed))
        assertEquals("config has no outbounds", XRayNative.extractError(failed))
    }

    @Test
    fun plainBlankAndUndecodableResults() {
        assertFalse(XRayNative.isSuccessResult("""{"success":false,"error":"boom"}"""))
        assertEquals("boom", XRayNative.extractError("""{"success":false,"error":"boom"}"""))
        // A blank result counts as success, and an empty one yields an empty error.
        assertTrue(XRayNative.isSuccessResult("  "))
        assertEquals("", XRayNative.extractError(""))
        // A result that cannot be decoded counts as failure, and its error is the raw string
        // itself.
        assertFalse(XRayNative.isSuccessResult("not base64 !"))
        assertEquals("not base64 !", XRayNative.extractError("not base64 !"))
    }
}
