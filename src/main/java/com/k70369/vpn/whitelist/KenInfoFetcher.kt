package com.k70369.vpn.whitelist

import com.k70369.vpn.data.model.KenInfo
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.whitelist.KenApiClient
import com.k70369.vpn.logging.BiliDnsDto
import com.k70369.vpn.logging.KenPathDnsDto
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.IpUtils
import java.util.concurrent.CancellationException

/**
 * KenInfo plus how it was reached, for the whitelist DNS diagnostics.
 *
 * [kenPath] names the host, DNS server and path (`doh` / `system`) that answered; [bili] is the
 * reference lookup made when no Ken host answered.
 */
data class KenFetchResult(
    val info: KenInfo?,
    val kenPath: KenPathDnsDto? = null,
    val bili: BiliDnsDto? = null,
)

/**
 * Asks the merchant's Ken server (its mirrors from [WhitelistConstants.getEosList], in order) for
 * KenInfo: each host first through DoH-resolved [KenApiClient.fetchKenInfo], then through system
 * DNS. The first answer wins.
 */
class KenInfoFetcher(
    private val kenApiClient: KenApiClient,
    private val dnsResolver: DnsResolver,
) {
    suspend fun fetch(merchant: MerchantConfig): KenFetchResult {
        if (!merchant.isConfigured) return KenFetchResult(info = null)
        val hosts = WhitelistConstants.getEosList(merchant.account)
            .map { IpUtils.hostOf(it) }
            .filter { it.isNotBlank() }
            .distinct()
        for (host in hosts) {
            attempt { kenApiClient.fetchKenInfo(host) }?.let { info ->
                return KenFetchResult(info, KenPathDnsDto(host, dnsResolver.getLastDnsServer(host), PATH_DOH))
            }
            attempt { kenApiClient.fetchKenInfoViaSystemDns(host) }?.let { info ->
                return KenFetchResult(info, KenPathDnsDto(host, DNS_SYSTEM, PATH_SYSTEM))
            }
        }
        DebugLogger.log(TAG, "no Ken host answered (${hosts.size} tried)")
        // Tells a dead Ken server from broken DNS: does a well-known host still resolve?
        val probe = attempt { dnsResolver.resolve(BILI_PROBE_HOST) }
        return KenFetchResult(
            info = null,
            bili = BiliDnsDto(host = BILI_PROBE_HOST, dnsServer = probe?.dnsServer ?: DNS_FAILED),
        )
    }

    private suspend fun <T> attempt(block: suspend () -> T?): T? = try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        DebugLogger.log(TAG, "FAIL ${e::class.simpleName}: ${e.message}")
        null
    }

    private companion object {
        const val TAG = "KenFetch"
        const val PATH_DOH = "doh"
        const val PATH_SYSTEM = "system"
        const val BILI_PROBE_HOST = "www.bilibili.com"
    }
}
