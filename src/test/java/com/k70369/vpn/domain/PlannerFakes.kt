/*
 * Shared fakes for the planner tests. xrayProfile builds a VLESS profile whose host feeds both the
 * URL and the host field. FakeCollector returns fixed fresh, cached or failing results, FakeDns
 * answers from a fixed map, and FakeMerchantStore holds a merchant config in memory.
 */
package com.k70369.vpn.domain

import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.model.ProfileSource
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.domain.connection.WhitelistCollectionPort
import com.k70369.vpn.whitelist.DnsResolver
import com.k70369.vpn.whitelist.DnsResult

/**
 * The id "primary" is the tunnel id XRayVpnServiceTest expects reconcileWithSystem to return.
 */
internal fun xrayProfile(host: String = "node.example") = TunnelProfile.XRayProfile(
    id = "primary",
    displayName = "Node",
    source = ProfileSource.IMPORTED_XRAY,
    rawVlessUrl = "vless://u@$host:443",
    uuid = "11111111-2222-3333-4444-555555555555",
    host = host,
    port = 443,
    security = "tls",
    transport = "tcp",
)

/** Collects [fresh] (or throws [failure]) and serves [cached]. */
internal class FakeCollector(
    private val fresh: WhitelistTargets = WhitelistTargets.EMPTY,
    private val cached: WhitelistTargets? = null,
    private val failure: Exception? = null,
) : WhitelistCollectionPort {
    // A set failure takes precedence, so every collect throws it and fresh is never returned.
    override suspend fun collect(profile: TunnelProfile): WhitelistTargets = failure?.let { throw it } ?: fresh
    override fun loadCached(): WhitelistTargets? = cached
}

internal class FakeDns(private val answers: Map<String, List<String>> = emptyMap()) : DnsResolver {
    /**
     * An unknown host resolves to an empty list, not an error. The second address list is always
     * empty, and the result is labelled "fake".
     */
    override suspend fun resolve(host: String) = DnsResult(host, answers[host].orEmpty(), emptyList(), "fake")
}

internal class FakeMerchantStore(configured: Boolean) : MerchantConfigStore {
    /**
     * When configured, the store holds account "m1" with key "k1". Otherwise it holds a default
     * MerchantConfig, which the planner tests treat as no merchant.
     */
    private var config = if (configured) MerchantConfig(account = "m1", key = "k1") else MerchantConfig()
    override fun current() = config
    override fun save(config: MerchantConfig) { this.config = config }
    override fun clear() { config = MerchantConfig() }
}
