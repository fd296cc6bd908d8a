/*
 * Bridges a native tunnel-to-SOCKS5 library through JNI: ensureLoaded must succeed before
 * nativeStart, nativeStop or nativeStats are called, and buildYamlConfig builds the YAML that
 * nativeStart takes with a file descriptor.
 */
package com.k70369.vpn.domain.xray

object HevSocks5Tunnel {
    /**
     * Volatile so other threads see a completed load; it stays false after a failure, so later
     * calls retry loading.
     */
    @Volatile private var loaded = false
    var diagLog: (String) -> Unit = {}

    external fun nativeStart(yamlConfig: String, fd: Int): Int
    external fun nativeStop()
    external fun nativeStats(): LongArray?

    fun ensureLoaded(): Boolean {
        if (loaded) return true
        return runCatching {
            diagLog("loadLibrary hev-jni ...")
            System.loadLibrary("hev-jni")
            diagLog("loadLibrary hev-jni OK")
            loaded = true
            true
        }.onFailure {
            diagLog("loadLibrary EXCEPTION ${it::class.simpleName}: ${it.message}")
        }.getOrDefault(false)
    }

    fun buildYamlConfig(
        mtu: Int = 1420,
        socksAddr: String = "127.0.0.1",
        socksPort: Int = 10808,
    ): String {
        // Only the MTU and SOCKS5 endpoint vary; the tunnel addresses are fixed.
        return """
        tunnel:
          name: tun0
          mtu: $mtu
          ipv4: 10.111.223.1
          ipv6: 'fd00:b5b5:5b5b::1'
        socks5:
          address: $socksAddr
          port: $socksPort
          udp: udp
        log:
          level: warn
        """.trimIndent()
    }
}
