package com.k70369.vpn.android.xray

import android.net.VpnService
import android.util.Base64
import android.util.Log
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * XRay-core wrapper via **reflection**. The libXray classes are resolved by
 * name at runtime, so nothing here links against them at compile time.
 *
 * Classes used:
 *   - libXray.LibXray — static methods: registerDialerController,
 *     registerListenerController, newXrayRunFromJSONRequest,
 *     runXrayFromJSON, stopXray, getXrayState, xrayVersion
 *   - libXray.DialerController — interface
 *     { protectFd(Long): Boolean }. XRay-core passes its outbound socket
 *     fds to it so they can be protected from routing back into the VPN.
 *
 * The service registers an object that implements the DialerController
 * interface BEFORE calling runXrayFromJSON.
 */
object XRayNative {

    private const val TAG = "XRayNative"

    private const val CLASS_LIBXRAY = "libXray.LibXray"
    private const val CLASS_DIALER_CONTROLLER = "libXray.DialerController"

    /**
     * Catching Throwable also covers linkage errors when the native library is missing.
     */
    fun isAvailable(): Boolean = try {
        Class.forName(CLASS_LIBXRAY)
        Class.forName(CLASS_DIALER_CONTROLLER)
        true
    } catch (_: Throwable) { false }

    /**
     * Register a DialerController callback with XRay-core through reflection.
     * [service] is used for protect(fd).
     *
     * One dynamic-proxy instance implementing DialerController is passed to
     * both `registerDialerController` and `registerListenerController`.
     */
    fun registerControllers(service: VpnService) {
        val dialerCtrl = Class.forName(CLASS_DIALER_CONTROLLER)
        val libXray = Class.forName(CLASS_LIBXRAY)
        // Held weakly so the proxy handed to libXray does not keep the service alive.
        val weakSvc = WeakReference(service)

        val handler = object : InvocationHandler {
            override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? =
                when (method.name) {
                    "protectFd" -> {
                        // A missing or non-Long argument becomes -1, which the fd > 0 check
                        // rejects, so the call returns false. A collected service also yields
                        // false.
                        val fd = (args?.getOrNull(0) as? Long)?.toInt() ?: -1
                        weakSvc.get()?.let { svc ->
                            if (fd > 0) runCatching { svc.protect(fd) }.getOrDefault(false)
                            else false
                        } ?: false
                    }
                    "toString" -> "K2netXrayDialerController"
                    "hashCode" -> System.identityHashCode(this)
                    "equals" -> args?.getOrNull(0) === proxy
                    else -> null
                }
        }

        // Defined in the interface's own class loader so libXray sees it as a DialerController.
        val proxy = Proxy.newProxyInstance(dialerCtrl.classLoader, arrayOf(dialerCtrl), handler)
        // Reflection failures here propagate to the caller. Dialer registration may succeed while
        // listener registration fails.
        val registerDialer = libXray.getMethod("registerDialerController", dialerCtrl)
        registerDialer.invoke(null, proxy)
        val registerListener = libXray.getMethod("registerListenerController", dialerCtrl)
        registerListener.invoke(null, proxy)
        Log.d(TAG, "registered dialer + listener controllers")
    }

    /**
     * Build a run request with `newXrayRunFromJSONRequest`, pass it to
     * `runXrayFromJSON` and return the raw response as String.
     *
     *   datDir   — directory with the geoip/geosite data files
     *   xrayJson — XRay JSON config
     */
    fun runXrayFromJSON(datDir: String, xrayJson: String): String {
        val libXray = Class.forName(CLASS_LIBXRAY)
        val newRequest = libXray.getMethod(
            "newXrayRunFromJSONRequest", String::class.java, String::class.java
        )
        // A null or non-String result aborts with IllegalStateException before anything runs.
        val base64Req = newRequest.invoke(null, datDir, xrayJson) as? String
            ?: error("newXrayRunFromJSONRequest returned null")
        val runReturn = libXray.getMethod("runXrayFromJSON", String::class.java)
            .invoke(null, base64Req)
        return runReturn?.toString() ?: ""
    }

    fun stopXray(): String {
        val libXray = Class.forName(CLASS_LIBXRAY)
        return libXray.getMethod("stopXray").invoke(null)?.toString() ?: ""
    }

    fun getXrayState(): Boolean = try {
        val libXray = Class.forName(CLASS_LIBXRAY)
        libXray.getMethod("getXrayState").invoke(null) as? Boolean ?: false
    } catch (_: Throwable) { false }

    fun xrayVersion(): String = try {
        val libXray = Class.forName(CLASS_LIBXRAY)
        libXray.getMethod("xrayVersion").invoke(null)?.toString() ?: ""
    } catch (_: Throwable) { "" }

    /** Returns true if [raw] represents a success response from LibXray. */
    fun isSuccessResult(raw: String): Boolean {
        // An empty response counts as success.
        if (raw.isBlank()) return true
        val decoded = decodeIfBase64(raw)
        // Plain text match, so only these two spacings are recognised. An empty error string also
        // counts as success.
        return decoded.contains("\"success\":true") || decoded.contains("\"success\": true") ||
            decoded.contains("\"error\":\"\"") || decoded.contains("\"error\": \"\"")
    }

    /** Extracts an `error` field from the response (raw or base64). */
    fun extractError(raw: String): String {
        if (raw.isBlank()) return ""
        val decoded = decodeIfBase64(raw)
        Regex("\"error\"\\s*:\\s*\"([^\"]*)\"").find(decoded)?.groupValues?.getOrNull(1)
            ?.let { return it }
        // With no error field, the whole decoded text is returned as the message.
        return decoded
    }

    private fun decodeIfBase64(raw: String): String {
        val s = raw.trimStart()
        // Text that already looks like JSON is returned untouched. Anything else is tried as
        // base64, falling back to the raw text if decoding throws.
        if (s.startsWith("{") || s.startsWith("[")) return raw
        return runCatching {
            Base64.decode(raw, Base64.NO_WRAP).decodeToString()
        }.getOrDefault(raw)
    }
}
