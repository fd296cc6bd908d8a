/*
 * Runs ConnectionPlanner against fakes for whitelist collection, DNS and merchant storage, and
 * checks the outcome and the phases it reports. The cases are: falling back to a cache under a day
 * old, blocking a configured merchant when nothing usable remains, connecting over the server
 * route alone when no merchant is set, and adding an IPv6 catch-all for WireGuard. The plan helper
 * records each phase the planner reports through its callback, in order.
 */
package com.k70369.vpn.domain

import com.k70369.vpn.data.model.ProfileSource
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.WgInterface
import com.k70369.vpn.data.model.WgPeer
import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.data.model.WireGuardConfig
import com.k70369.vpn.domain.connection.ConnectionPlanner
import com.k70369.vpn.domain.connection.ConnectionPlanner.Outcome
import com.k70369.vpn.domain.connection.ConnectionPlanner.Phase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectionPlannerTest {

    /**
     * 3,600,000 ms.
     */
    private val hour = 60 * 60 * 1000L

    /**
     * Runs plan synchronously through runBlocking and returns its outcome paired with the phases
     * the callback received.
     */
    private fun plan(
        collector: FakeCollector,
        merchantConfigured: Boolean,
        host: String = "node.example",
    ): Pair<Outcome, List<Phase>> {
        val phases = mutableListOf<Phase>()
        val planner = ConnectionPlanner(collector, FakeDns(), FakeMerchantStore(merchantConfigured))
        return runBlocking { planner.plan(xrayProfile(host)) { phases += it } } to phases
    }

    @Test
    fun failedCollectFallsBackToCacheYoungerThanADay() {
        // The cache is 23 hours old and collect throws, so the cached address becomes the only
        // route. WhitelistEmpty is never reported.
        val cached = WhitelistTargets(ipv4 = setOf("203.0.113.9"), collectedAt = System.currentTimeMillis() - 23 * hour)
        val (outcome, phases) = plan(FakeCollector(cached = cached, failure = IllegalStateException("ken down")), true)

        val routes = (outcome as Outcome.Ready).applied.routes.map { it.toCidrString() }
        assertEquals(listOf("203.0.113.9/32"), routes)
        assertEquals(listOf(Phase.Collecting, Phase.CollectDone), phases)
    }

    @Test
    fun emptyWhitelistWithStaleCacheBlocksAConfiguredMerchant() {
        // The cache is 25 hours old, past the one-day limit, and the fresh collect is empty. With
        // a merchant configured, the planner blocks.
        val stale = WhitelistTargets(ipv4 = setOf("203.0.113.9"), collectedAt = System.currentTimeMillis() - 25 * hour)
        val (outcome, phases) = plan(FakeCollector(cached = stale), true)

        assertEquals(Outcome.Blocked, outcome)
        assertTrue(Phase.WhitelistEmpty in phases)
    }

    @Test
    fun emptyWhitelistWithoutMerchantStillConnectsOverTheServerRoute() {
        // The host is an IPv4 literal and FakeDns has no answers, yet that address is both the
        // only route and the excluded endpoint.
        val (outcome, phases) = plan(FakeCollector(), false, host = "198.51.100.7")

        val applied = (outcome as Outcome.Ready).applied
        assertEquals(listOf("198.51.100.7/32"), applied.routes.map { it.toCidrString() })
        assertEquals(setOf("198.51.100.7"), applied.excludedEndpointIps)
        assertTrue(Phase.WhitelistEmpty in phases)
    }

    @Test
    fun wireGuardGetsTheIpv6CatchAllBesideAWhitelistedIpv6Prefix() {
        val peer = WgPeer("peer-key", "198.51.100.7:51820", allowedIPs = "0.0.0.0/0", persistentKeepalive = 25)
        val wg = TunnelProfile.WireGuardProfile("wg", "WG", ProfileSource.IMPORTED_WG, WireGuardConfig(WgInterface("key", "10.0.0.2/32"), peer))
        val whitelist = WhitelistTargets(ipv4 = setOf("203.0.113.9"), extraCidrs = setOf("2001:db8::/16"))
        val planner = ConnectionPlanner(FakeCollector(fresh = whitelist), FakeDns(), FakeMerchantStore(true))

        val applied = (runBlocking { planner.plan(wg) {} } as Outcome.Ready).applied
        assertEquals("203.0.113.9/32, 2001:db8::/16, ::/1, 8000::/1", applied.effectiveAllowedIPs)
    }
}
