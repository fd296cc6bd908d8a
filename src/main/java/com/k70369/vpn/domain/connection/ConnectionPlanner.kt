/*
 * Plans a tunnel connection by collecting whitelist targets and deciding whether to proceed or
 * block. When collection comes back empty, it falls back to a cached whitelist younger than 24h.
 * plan calls onPhase with Collecting and then CollectDone, and adds WhitelistEmpty only when
 * neither a fresh nor a recent cached whitelist exists. It strips the server endpoint's addresses
 * from the targets, then builds WireGuard allowedIPs and CIDR routes, using per-profile defaults
 * when either comes out empty, and wraps everything in a WhitelistAppliedProfile.
 */
package com.k70369.vpn.domain.connection

import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.model.CidrRoute
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.domain.WhitelistAppliedProfile
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.IpUtils
import com.k70369.vpn.util.currentTimeMillis
import com.k70369.vpn.whitelist.DnsResolver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.withTimeoutOrNull

class ConnectionPlanner(
    private val whitelistCollector: WhitelistCollectionPort,
    private val dnsResolver: DnsResolver,
    private val merchantConfigStore: MerchantConfigStore,
) {
    /**
     * Ready carries the applied profile; Blocked is returned only when a configured merchant has
     * no usable whitelist.
     */
    sealed class Outcome {
        data class Ready(val applied: WhitelistAppliedProfile) : Outcome()
        data object Blocked : Outcome()
    }

    enum class Phase { Collecting, CollectDone, WhitelistEmpty }

    suspend fun plan(
        profile: TunnelProfile,
        onPhase: (Phase) -> Unit,
    ): Outcome {
        // Read before collection starts; a configured merchant turns an empty, uncached whitelist
        // into Blocked.
        val merchant = merchantConfigStore.current()
            .takeIf { it.isConfigured }
        onPhase(Phase.Collecting)
        // Any collection error except cancellation is treated as an empty whitelist; rethrowing
        // CancellationException keeps coroutine cancellation working.
        val fresh = runCatching { whitelistCollector.collect(profile) }
            .onFailure { if (it is CancellationException) throw it }
            .getOrElse { WhitelistTargets.EMPTY }
        onPhase(Phase.CollectDone)
        var targets = fresh
        if (targets.isEmpty()) {
            val cached = whitelistCollector.loadCached()
            // A cache counts only if younger than CACHE_TTL_MS: one collected 25h ago is
            // 90,000,000 ms old, which exceeds 86,400,000, so it is ignored.
            val cacheFresh = cached != null &&
                (currentTimeMillis() - cached.collectedAt) < CACHE_TTL_MS
            if (cacheFresh) {
                targets = cached
            } else {
                onPhase(Phase.WhitelistEmpty)
                if (merchant != null) return Outcome.Blocked
                // 旁路商户：按现状继续，allowedIPs 走 defaultAllowedIPs 兜底。
            }
        }
        // Empty when the host is blank, the lookup fails or it times out; nothing is excluded
        // then.
        val excludeEndpoint = resolveEndpointIps(profile)
        val filtered = targets.excludeIps(excludeEndpoint)
        // If the filtered targets give a blank string, WireGuard uses the peer's configured
        // allowedIPs, while Outline and XRay stay blank.
        val allowedIPs = filtered.toWireGuardAllowedIPs().ifBlank { defaultAllowedIPs(profile) }
        // 给 allowedIPs 注入 IPv6 catch-all（WG 隧道内 IPv4/IPv6 双栈）。
        val effectiveAllowed = composeEffectiveAllowedIPs(profile, allowedIPs)
        // Empty routes fall back to one host route for Outline or XRay when their host is a
        // literal IP, and to no routes otherwise.
        val cidrRoutes = filtered.toCidrRoutes().ifEmpty { defaultRoutesForProfile(profile) }
        val applied = WhitelistAppliedProfile(
            profile = profile,
            whitelist = filtered,
            effectiveAllowedIPs = effectiveAllowed,
            routes = cidrRoutes,
            excludedEndpointIps = excludeEndpoint,
        )
        // Only the length and the first 200 and last 30 characters of allowedIPs are logged, which
        // keeps long lists short.
        DebugLogger.log(
            TAG,
            "applied: excludedEndpoint=$excludeEndpoint " +
                "routeCount=${applied.routes.size} " +
                "allowedIPs(len)=${applied.effectiveAllowedIPs.length} " +
                "allowedIPs.head=${applied.effectiveAllowedIPs.take(200)} " +
                "allowedIPs.tail=${applied.effectiveAllowedIPs.takeLast(30)}",
        )
        return Outcome.Ready(applied)
    }

    /**
     * A literal IP host is returned as the only element, and a hostname is resolved to the union
     * of its IPv4 and IPv6 answers.
     */
    private suspend fun resolveEndpointIps(profile: TunnelProfile): Set<String> {
        val host = when (profile) {
            is TunnelProfile.WireGuardProfile -> profile.endpointHost
            is TunnelProfile.OutlineProfile -> profile.host
            is TunnelProfile.XRayProfile -> profile.host
        }
        if (host.isBlank()) return emptySet()
        if (IpUtils.isIp(host)) return setOf(host)
        // DNS 解析限时 5s；超时或失败时不排除 endpoint。
        return withTimeoutOrNull(DNS_QUERY_TIMEOUT_MS) {
            // Cancellation is rethrown; any other error is logged and becomes null, the same as a
            // timeout.
            runCatching { dnsResolver.resolve(host) }
                .onFailure {
                    if (it is CancellationException) throw it
                    DebugLogger.log(TAG, "endpoint DNS $host failed: ${it.message}")
                }
                .getOrNull()
        }
            ?.let { (it.ipv4 + it.ipv6).toSet() }
            ?: emptySet()
    }

    private fun defaultAllowedIPs(profile: TunnelProfile): String = when (profile) {
        is TunnelProfile.WireGuardProfile -> profile.config.peer.allowedIPs
        is TunnelProfile.OutlineProfile -> ""
        is TunnelProfile.XRayProfile -> ""
    }

    companion object {
        private const val TAG = "Connect"
        private const val DNS_QUERY_TIMEOUT_MS = 5_000L
        // 缓存白名单有效期 24h
        private const val CACHE_TTL_MS = 24L * 60 * 60 * 1000
    }
}

fun defaultRoutesForProfile(profile: TunnelProfile): List<CidrRoute> = when (profile) {
    is TunnelProfile.WireGuardProfile -> emptyList()
    is TunnelProfile.OutlineProfile -> hostToSingleCidrRoute(profile.host)
    is TunnelProfile.XRayProfile -> hostToSingleCidrRoute(profile.host)
}

private fun hostToSingleCidrRoute(host: String): List<CidrRoute> {
    if (!IpUtils.isIp(host)) return emptyList()
    val isV6 = host.contains(':')
    val prefix = if (isV6) 128 else 32
    return listOf(CidrRoute(address = host, prefixLength = prefix, isIpv6 = isV6))
}

fun composeEffectiveAllowedIPs(profile: TunnelProfile, baseAllowedIPs: String): String {
    if (profile !is TunnelProfile.WireGuardProfile) return baseAllowedIPs
    // An entry ending in "::/1" (::/1 or 8000::/1) or "::/0" already routes IPv6, so the catch-all
    // is never added twice.
    val entries = baseAllowedIPs.split(',').map { it.trim() }
    if (entries.any { it.endsWith("::/1") || it.endsWith("::/0") }) return baseAllowedIPs
    return "$baseAllowedIPs, ${WireGuardRouting.IPV6_CATCH_ALL}"
}
