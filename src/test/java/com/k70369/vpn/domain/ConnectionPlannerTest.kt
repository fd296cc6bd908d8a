package com.k70369.vpn.domain

import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.domain.connection.ConnectionPlanner
import com.k70369.vpn.domain.connection.ConnectionPlanner.Outcome
import com.k70369.vpn.domain.connection.ConnectionPlanner.Phase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ConnectionPlannerTest {

    private val hour = 60 * 60 * 1000L

    private fun plan(collector: FakeCollector, merchantConfigured: Boolean): Pair<Outcome, List<Phase>> {
        val phases = mutableListOf<Phase>()
        val planner = ConnectionPlanner(collector, FakeDns(), FakeMerchantStore(merchantConfigured))
        return runBlocking { planner.plan(xrayProfile()) { phases += it } } to phases
    }

    @Test
    fun failedCollectFallsBackToCacheYoungerThanADay() {
        val cached = WhitelistTargets(ipv4 = setOf("203.0.113.9"), collectedAt = System.currentTimeMillis() - 23 * hour)
        val (outcome, phases) = plan(FakeCollector(cached = cached, failure = IllegalStateException("ken down")), true)

        val routes = (outcome as Outcome.Ready).applied.routes.map { it.toCidrString() }
        assertEquals(listOf("203.0.113.9/32"), routes)
        assertEquals(listOf(Phase.Collecting, Phase.CollectDone), phases)
    }

    @Test
    fun emptyWhitelistWithStaleCacheBlocksAConfiguredMerchant() {
        val stale = WhitelistTargets(ipv4 = setOf("203.0.113.9"), collectedAt = System.currentTimeMillis() - 25 * hour)
        val (outcome, phases) = plan(FakeCollector(cached = stale), true)

        assertEquals(Outcome.Blocked, outcome)
        assertTrue(Phase.WhitelistEmpty in phases)
    }

    @Test
    fun emptyWhitelistWithoutMerchantStillConnects() {
        val (outcome, phases) = plan(FakeCollector(), false)

        assertTrue(outcome is Outcome.Ready)
        assertTrue(Phase.WhitelistEmpty in phases)
    }
}
