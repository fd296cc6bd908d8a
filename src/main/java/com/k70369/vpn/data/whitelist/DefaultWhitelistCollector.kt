/*
 * Builds the whitelist of domains and IP addresses for a tunnel profile and reports how collection
 * went. collect reads the merchant config and gathers static hosts from constant lists, probe
 * URLs, account URLs and the profile's server host. If the merchant is not configured it resolves
 * only those hosts. Otherwise it fetches KenInfo, turns its pools and backup URLs into dynamic
 * targets, and resolves every domain concurrently through resolveAndMerge. The result is saved for
 * loadCached only when the dynamic part is non-empty, and every run ends with one telemetry event.
 */
package com.k70369.vpn.data.whitelist

import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.WhitelistCacheStore
import com.k70369.vpn.data.model.KenInfo
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.domain.connection.WhitelistCollectionPort
import com.k70369.vpn.logging.DnsFailureSampleDto
import com.k70369.vpn.logging.NoOpSlsTelemetry
import com.k70369.vpn.logging.SlsLevel
import com.k70369.vpn.logging.SlsTelemetry
import com.k70369.vpn.logging.WhitelistBulkDnsDto
import com.k70369.vpn.logging.WhitelistDnsDiagnostics
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.IpUtils
import com.k70369.vpn.util.Md5
import com.k70369.vpn.util.currentTimeMillis
import com.k70369.vpn.whitelist.DnsResolver
import com.k70369.vpn.whitelist.KenInfoFetcher
import com.k70369.vpn.whitelist.WhitelistConstants

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 默认采集器：静态 + 动态拼装 + 动态域名 DNS 解析 + 缓存。
 */
class DefaultWhitelistCollector(
    private val kenInfoFetcher: KenInfoFetcher,
    private val dnsResolver: DnsResolver,
    private val merchantConfigStore: MerchantConfigStore,
    private val whitelistCacheStore: WhitelistCacheStore,
    private val lastKenInfoHolder: LastKenInfoHolder,
    private val sls: SlsTelemetry = NoOpSlsTelemetry
) : WhitelistCollectionPort {

    override suspend fun collect(profile: TunnelProfile): WhitelistTargets = withContext(Dispatchers.Default) {
        val startedAt = currentTimeMillis()
        val cfg = merchantConfigStore.current()
        // The key is logged only as the first 8 characters of its MD5 hash, and a blank key logs
        // "-", so the raw key never reaches the log.
        val keyPreview = cfg.key.takeIf { it.isNotBlank() }?.let { Md5.hash(it).take(8) } ?: "-"
        DebugLogger.log(TAG, "collect start: merchant.configured=${cfg.isConfigured} account='${cfg.account}' keyLen=${cfg.key.length} keyFp=$keyPreview")
        if (!cfg.isConfigured) {
            DebugLogger.log(TAG, "!!! merchant NOT configured → KenApi 不会打、pools/backupUrls 全空，只有静态 DNS。请登出后重新登入并填写商户 ID/Key。")
        }
        // A set merges duplicates between the constant lists and the profile host. Blank names are
        // dropped afterwards, so no empty name is queried.
        val staticDomains = mutableSetOf<String>().apply {
            addAll(WhitelistConstants.DYNAMIC_DOMAIN_LIST)
            addAll(WhitelistConstants.DYNAMIC_DOMAIN_LIST2)
            WhitelistConstants.PUBLIC_IP_PROBE_URLS.forEach { add(hostOf(it)) }
            if (cfg.isConfigured) {
                WhitelistConstants.getEosList(cfg.account).forEach { add(hostOf(it)) }
            }
            // Each profile kind adds its server host, so the tunnel endpoint's own addresses end
            // up whitelisted.
            when (profile) {
                is TunnelProfile.WireGuardProfile -> add(profile.endpointHost)
                is TunnelProfile.OutlineProfile -> add(profile.host)
                is TunnelProfile.XRayProfile -> add(profile.host)
            }
        }.filter { it.isNotBlank() }.toSet()

        // On this path the dynamic part is EMPTY, so extraCidrs stay empty and nothing is written
        // to the cache. The event is sent at ERROR level with NOT_CONFIGURED.
        if (!cfg.isConfigured) {
            // 未配置商户时跳过 KenApi，仅解析静态域名并加入白名单。
            val staticOnlyResult = resolveAndMerge(staticDomains, WhitelistTargets.EMPTY)
            val resolved = staticOnlyResult.targets
            val dnsDiag = WhitelistDnsDiagnostics(whitelist = staticOnlyResult.bulkDns)
            sls.whitelist(
                SlsLevel.ERROR,
                "商户未配置，仅静态白名单 domains=${resolved.domains.size} ipv4=${resolved.ipv4.size}",
                errorCode = "NOT_CONFIGURED",
                elapsedMs = currentTimeMillis() - startedAt,
                dnsDiag = dnsDiag
            )
            return@withContext resolved
        }

        // The fetch result carries a nullable info plus kenPath and bili, which are passed into
        // the DNS diagnostics whether or not info is null.
        val kenResult = kenInfoFetcher.fetch(cfg)
        val kenInfo = kenResult.info
        if (kenInfo != null) {
            // The holder and the telemetry client IP change only on a successful fetch. A failed
            // fetch leaves the values from an earlier run in place.
            lastKenInfoHolder.update(kenInfo)
            sls.updateClientIp(kenInfo.clientIp)
        }
        // A null info gives EMPTY, so static hosts are still resolved and returned.
        val dynamic = kenInfo?.let { buildFromKenInfo(it) } ?: WhitelistTargets.EMPTY
        val resolvedResult = resolveAndMerge(staticDomains, dynamic)
        val resolved = resolvedResult.targets
        val dnsDiag = WhitelistDnsDiagnostics(kenResult.kenPath, kenResult.bili, resolvedResult.bulkDns)
        DebugLogger.log(
            TAG,
            "collect done: staticDomains=${staticDomains.size} " +
                "dynamic.ipv4=${dynamic.ipv4.size} " +
                "dynamic.domains=${dynamic.domains.size} " +
                "final.domains=${resolved.domains.size} " +
                "final.ipv4=${resolved.ipv4.size} " +
                "final.ipv6=${resolved.ipv6.size}"
        )
        // Skipping the save when nothing dynamic was collected means a static-only result does not
        // replace the previous full result returned by loadCached.
        if (!dynamic.isEmpty()) {
            whitelistCacheStore.saveLast(resolved)
        }
        val elapsed = currentTimeMillis() - startedAt
        val summary = "domains=${resolved.domains.size} ipv4=${resolved.ipv4.size} ipv6=${resolved.ipv6.size}"
        // KEN_FAILED covers both a null KenInfo and a KenInfo whose entries produced no addresses
        // or domains.
        when {
            dynamic.isEmpty() -> sls.whitelist(
                SlsLevel.ERROR,
                "KenInfo 蒐集失败，仅静态白名单 $summary",
                errorCode = "KEN_FAILED",
                elapsedMs = elapsed,
                dnsDiag = dnsDiag
            )
            else -> sls.whitelist(
                SlsLevel.INFO,
                "白名单蒐集成功 $summary",
                errorCode = "SUCCESS",
                elapsedMs = elapsed,
                dnsDiag = dnsDiag
            )
        }
        resolved
    }

    override fun loadCached(): WhitelistTargets? = whitelistCacheStore.getLast()

    private fun buildFromKenInfo(info: KenInfo): WhitelistTargets {
        val ipv4 = linkedSetOf<String>()
        val ipv6 = linkedSetOf<String>()
        val domains = linkedSetOf<String>()
        fun addAddr(raw: String) {
            val hostPort = raw.trim()
                .removePrefix("http://")
                .removePrefix("https://")
                .substringBefore('/')
            // 带方括号或多个冒号的是 IPv6，不能按端口分隔符截断
            val item = when {
                // For "[2001:db8::1]:443" this gives "[2001:db8::1", and the trim below removes
                // the bracket to leave "2001:db8::1".
                hostPort.startsWith('[') -> hostPort.substringBefore(']')
                // A bare IPv6 address such as "2001:db8::1" has more than one colon, so it is kept
                // whole rather than being cut at its first colon.
                hostPort.count { it == ':' } > 1 -> hostPort
                else -> hostPort.substringBefore(':')
            }.trim('[', ']')
            // Entries that are blank or contain only brackets are skipped.
            if (item.isEmpty()) return
            when {
                IpUtils.isIpv4(item) -> ipv4.add(item)
                IpUtils.isIpv6(item) -> ipv6.add(item)
                else -> domains.add(item)
            }
        }
        info.pools.main.forEach(::addAddr)
        info.pools.backup.forEach(::addAddr)
        info.backupUrls?.forEach(::addAddr)
        return WhitelistTargets(
            domains = domains,
            ipv4 = ipv4,
            ipv6 = ipv6,
            collectedAt = currentTimeMillis()
        )
    }

    /** DNS 合并后的白名单及批量解析失败诊断。 */
    private data class ResolveMergeResult(
        val targets: WhitelistTargets,
        val bulkDns: WhitelistBulkDnsDto?
    )

    private suspend fun resolveAndMerge(domains: Set<String>, dynamic: WhitelistTargets): ResolveMergeResult =
        coroutineScope {
            val ipv4 = dynamic.ipv4.toMutableSet()
            val ipv6 = dynamic.ipv6.toMutableSet()
            /**
             * Static and dynamic domains are merged and deduplicated. The dynamic IPs seeded above
             * are kept even if every DNS query fails.
             */
            val candidates = (domains + dynamic.domains).filter { it.isNotBlank() }.toSet()
            /**
             * Each pair keeps the raw host for matching and reporting. Only hosts in
             * DYNAMIC_APEX_SET are queried under a name from attachRandomSubdomain.
             */
            val resolverHosts = candidates.map { rawHost ->
                rawHost to if (rawHost in DYNAMIC_APEX_SET) {
                    WhitelistConstants.attachRandomSubdomain(rawHost)
                } else {
                    rawHost
                }
            }
            /**
             * One async job runs per host, all in parallel, and each is bounded by
             * DNS_QUERY_TIMEOUT_MS. A timeout or a thrown error yields null. CancellationException
             * is rethrown so that cancelling collect cancels the scope instead of being counted as
             * a DNS failure.
             */
            val resolutions = resolverHosts.map { (_, queryHost) ->
                async {
                    withTimeoutOrNull(DNS_QUERY_TIMEOUT_MS) {
                        try {
                            dnsResolver.resolve(queryHost)
                        } catch (cancel: CancellationException) {
                            throw cancel
                        } catch (throwable: Throwable) {
                            DebugLogger.log(TAG, "DNS $queryHost failed: ${throwable.message}")
                            null
                        }
                    }
                }
            }.awaitAll()
            var dynamicResolved = 0
            var failures = 0
            val failureSamples = mutableListOf<DnsFailureSampleDto>()
            /**
             * awaitAll returns results in input order, so the index lines up with resolverHosts.
             */
            resolverHosts.forEachIndexed { index, (rawHost, queryHost) ->
                val resolved = resolutions[index]
                // For a null result there is no answer, so the sample takes its server from
                // getLastDnsServer for that query name.
                if (resolved == null) {
                    failures++
                    maybeSampleFailure(failureSamples, queryHost, dnsResolver.getLastDnsServer(queryHost))
                    return@forEachIndexed
                }
                // An answer with no addresses also counts as a failure, but the merge below still
                // runs and simply adds nothing.
                if (resolved.ipv4.isEmpty() && resolved.ipv6.isEmpty()) {
                    failures++
                    maybeSampleFailure(failureSamples, queryHost, resolved.dnsServer)
                }
                ipv4.addAll(resolved.ipv4)
                ipv6.addAll(resolved.ipv6)
                // dynamicResolved only feeds the log line below; it does not affect the result.
                if (rawHost in DYNAMIC_APEX_SET && (resolved.ipv4.isNotEmpty() || resolved.ipv6.isNotEmpty())) {
                    dynamicResolved++
                }
            }
            DebugLogger.log(
                TAG,
                "DNS resolved ${ipv4.size} ipv4, " +
                    "dynamicApex matched=$dynamicResolved/${DYNAMIC_APEX_SET.size}"
            )
            /**
             * bulkDns is null unless at least one query failed, so the diagnostics carry a failure
             * block only when something failed.
             */
            val bulkDns = if (failures > 0) {
                WhitelistBulkDnsDto(
                    failures = failures,
                    samples = failureSamples
                )
            } else {
                null
            }
            /**
             * The domain list holds the raw names, not the randomized query names. extraCidrs pass
             * through from the dynamic targets unchanged.
             */
            ResolveMergeResult(
                targets = WhitelistTargets(
                    domains = candidates,
                    ipv4 = ipv4,
                    ipv6 = ipv6,
                    extraCidrs = dynamic.extraCidrs,
                    collectedAt = currentTimeMillis()
                ),
                bulkDns = bulkDns
            )
        }

    private fun maybeSampleFailure(
        samples: MutableList<DnsFailureSampleDto>,
        host: String,
        dnsServer: String
    ) {
        // Samples stop at MAX_DNS_FAILURE_SAMPLES while the failure counter keeps going. For
        // example, 8 failures report failures=8 with 5 samples.
        if (samples.size < MAX_DNS_FAILURE_SAMPLES) {
            samples.add(DnsFailureSampleDto(host = host, dnsServer = dnsServer))
        }
    }

    private fun hostOf(url: String): String = IpUtils.hostOf(url)

    companion object {
        private const val TAG = "Whitelist"
        // The timeout is applied to each query separately, and the queries run concurrently.
        private const val DNS_QUERY_TIMEOUT_MS = 12_000L
        private const val MAX_DNS_FAILURE_SAMPLES = 5

        /** 查询前需附加随机子域名的动态域名 apex 集合。 */
        internal val DYNAMIC_APEX_SET = (WhitelistConstants.DYNAMIC_DOMAIN_LIST +
            WhitelistConstants.DYNAMIC_DOMAIN_LIST2).toSet()
    }
}
