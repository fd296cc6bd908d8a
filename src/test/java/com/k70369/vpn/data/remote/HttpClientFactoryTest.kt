/*
 * Checks against the stub server that AndroidDohDns resolves names over DoH and that
 * StubRoute.rewrite sends a fixed host to the stub while leaving loopback URLs unchanged.
 */
package com.k70369.vpn.data.remote

import com.k70369.vpn.config.StubRoute
import com.k70369.vpn.testsupport.StubServer
import com.k70369.vpn.whitelist.AndroidDohDns
import org.junit.Assert.assertEquals
import org.junit.Test

/** The clients' DNS and the vpn.stub.url routing, against the stub server. */
class HttpClientFactoryTest {
    private val stub = StubServer.url

    @Test
    fun hostNamesResolveThroughDohAtTheStub() {
        val addresses = AndroidDohDns.okHttpDns().lookup("node-jp1.stub.test")

        assertEquals(listOf("198.51.100.12"), addresses.map { it.hostAddress })
    }

    @Test
    fun fixedHostsGoToTheStubButLoopbackStays() {
        // Path and query survive; only the scheme and host are replaced by the stub's URL.
        assertEquals("$stub/dns-query?name=a.test", StubRoute.rewrite("https://1.1.1.1/dns-query?name=a.test"))
        val ken = "https://127.0.0.1:${StubServer.tlsPort}/account_domain.php?account=m1"
        // Loopback URLs, such as the stub's own TLS port, pass through unchanged.
        assertEquals(ken, StubRoute.rewrite(ken))
    }
}
