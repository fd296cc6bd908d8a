/*
 * Checks whether the saved merchant account and key lead to a reachable site. resolve reads the
 * merchant config, then gets KenInfo: it reuses the connect-time holder's copy when that copy has
 * any pool or backup URL, and otherwise fetches a fresh one. buildCandidates turns KenInfo into
 * URLs, and firstReachable probes all of them at once through test, where only HTTP 200 counts.
 * The earliest reachable candidate in list order becomes a SiteLaunchInfo, and each early exit
 * maps to its own Result case.
 */
package com.k70369.vpn.debug

import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.UserIdentityStore
import com.k70369.vpn.data.model.KenInfo
import com.k70369.vpn.data.whitelist.LastKenInfoHolder
import com.k70369.vpn.ui.web.appUaSuffix
import com.k70369.vpn.ui.web.buildProbeUserAgent
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.Md5
import com.k70369.vpn.util.platformDefaultUserAgent
import com.k70369.vpn.whitelist.KenInfoFetcher

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 门户页「进入站点」调试快测 —— 用已保存的商户号/key 验证整条业务链：
 * 取 KenInfo（优先复用连接时缓存，否则经 [KenInfoFetcher] 抓 KenApi）→ 拼候选站点 URL →
 * 并发探活，给出「能不能进站」。
 */
class MerchantSiteResolver(
    private val kenInfoFetcher: KenInfoFetcher,
    private val merchantConfigStore: MerchantConfigStore,
    private val insecureClient: HttpClient,
    private val lastKenInfoHolder: LastKenInfoHolder,
    private val userIdentityStore: UserIdentityStore,
) {

    /** 解析结果。[Success] 携带 WebView 加载站点所需的全部信息。 */
    sealed interface Result {
        /** 未配置商户号/key，无法请求 KenApi。 */
        data object MerchantNotConfigured : Result

        data object KenInfoFailed : Result      // 未取得 KenInfo
        data object NoReachableUrl : Result     // 无候选 URL 或候选探活全不可达
        data class Success(val launch: SiteLaunchInfo) : Result
    }

    /**
     * WebView 加载站点所需信息。[appUaSuffix] 是要追加到系统默认 UA 末尾的字符串，
     * 由 [appUaSuffix]（版本 + uid）统一拼出。
     */
    data class SiteLaunchInfo(
        val url: String,
        val ip: String,
        val cdnKey: String,
        val useCdnAuth: Boolean,
        val appUaSuffix: String,
    )

    /** 候选站点 URL 及其主机（用于构造探测 UA）。 */
    private data class Candidate(val url: String, val ip: String)

    /**
     * Runs on Dispatchers.Default. Each step needs the previous step's output, so the first
     * failing stage decides which Result is returned.
     */
    suspend fun resolve(): Result = withContext(Dispatchers.Default) {
        val merchant = merchantConfigStore.current()
        // key 只记长度与 MD5 前 8 位指纹，不输出原文
        val keyFp = merchant.key.takeIf { it.isNotBlank() }?.let { Md5.hash(it).take(8) } ?: "-"
        DebugLogger.log(
            TAG,
            "resolve start: account='${merchant.account}' keyLen=${merchant.key.length} keyFp=$keyFp",
        )
        if (!merchant.isConfigured) {
            DebugLogger.log(TAG, "FAIL: merchant not configured")
            return@withContext Result.MerchantNotConfigured
        }
        // 优先复用连接时已抓到且可用的 KenInfo，无可用缓存时再抓一次 KenApi。
        val cached = lastKenInfoHolder.last?.takeIf { hasUsablePools(it) }
        val kenInfo = if (cached != null) {
            DebugLogger.log(TAG, "reuse connect-time KenInfo（不重跑 KenApi）")
            cached
        } else {
            DebugLogger.log(TAG, "无缓存 KenInfo，回退重抓 KenApi…")
            // A holder value whose pools and backup URLs are all empty is treated as missing and
            // triggers this fetch. A null info from the fetch leads to KenInfoFailed below.
            kenInfoFetcher.fetch(merchant).info
        }
        if (kenInfo == null) {
            DebugLogger.log(
                TAG,
                "FAIL: KenInfo null/invalid（pools 与 backup_urls 全空，多半是 key 不对被判 Invalid auth signature；请登出重登让新 key 生效）",
            )
            return@withContext Result.KenInfoFailed
        }
        // backup_urls 强制模式下不走 agent 鉴权
        val useAgent = kenInfo.backupUrlsEnforced != true && kenInfo.useAgent == "1"
        DebugLogger.log(
            TAG,
            "KenInfo ok: pools.main=${kenInfo.pools.main.size} " +
                "backup=${kenInfo.pools.backup.size} backupUrls=${kenInfo.backupUrls?.size ?: 0} " +
                "port=${kenInfo.port} protocol='${kenInfo.protocol}' useAgent=$useAgent",
        )

        /**
         * useAgent is true only when the enforced flag is not true and useAgent is exactly "1". It
         * picks the probe UA and becomes useCdnAuth. An empty candidate list ends with
         * NoReachableUrl before any request is sent.
         */
        val candidates = buildCandidates(kenInfo)
        if (candidates.isEmpty()) {
            DebugLogger.log(TAG, "FAIL: no candidate URL（port 为空或 pools/backupUrls 全空）")
            return@withContext Result.NoReachableUrl
        }
        DebugLogger.log(TAG, "candidates=${candidates.size} first=${candidates.first().url}")

        // 探测 UA：agent 模式按候选主机与 cdnKey 构造，否则用平台默认 UA。
        val reachable = firstReachable(candidates) { ip ->
            if (useAgent) buildProbeUserAgent(ip, kenInfo.cdnKey) else platformDefaultUserAgent()
        }
        if (reachable == null) {
            DebugLogger.log(
                TAG,
                "FAIL: 所有候选 URL 探活都非 200（站点可能要经 VPN 才可达 / 回了重定向）",
            )
            return@withContext Result.NoReachableUrl
        }
        DebugLogger.log(
            TAG,
            "site resolved -> ${reachable.url} (useAgent=$useAgent)",
        )
        /**
         * The UA suffix is built only on success, from the app version and the user id that
         * getOrCreateUserId returns or creates.
         */
        Result.Success(
            SiteLaunchInfo(
                url = reachable.url,
                ip = reachable.ip,
                cdnKey = kenInfo.cdnKey,
                useCdnAuth = useAgent,
                appUaSuffix = appUaSuffix(AppBuildConfig.appVersion, userIdentityStore.getOrCreateUserId()),
            ),
        )
    }

    /**
     * 可用候选源是否存在：`pools.main`、`pools.backup` 或 [KenInfo.backupUrls] 任一非空。
     */
    private fun hasUsablePools(info: KenInfo): Boolean =
        info.pools.main.isNotEmpty() ||
            info.pools.backup.isNotEmpty() ||
            !info.backupUrls.isNullOrEmpty()

    /**
     * 拼候选站点 URL，两种形态分开拼：
     * - [KenInfo.backupUrlsEnforced] 为 true：非空的 `backup_urls` 原样作为候选 URL，`ip` 取其主机。
     * - 其他：`pools.main`+`pools.backup` 各主机造 `protocol://ip:port<args>`（主池在前）。
     */
    private fun buildCandidates(info: KenInfo): List<Candidate> {
        if (info.backupUrlsEnforced == true) {
            val urls = info.backupUrls.orEmpty().filter { it.isNotBlank() }
            return urls.map { Candidate(it, hostOf(it)) }
        }
        // Only an empty port stops here. A non-empty port is inserted as text without further
        // checks.
        val port = info.port.ifEmpty { return emptyList() }
        val protocol = info.protocol.ifBlank { "https" }
        val hosts = info.pools.main.filter { it.isNotBlank() } +
            info.pools.backup.filter { it.isNotBlank() }
        return hosts.map { ip -> Candidate("$protocol://$ip:$port${info.args}", ip) }
    }

    /**
     * 并发探活所有候选，等全部完成后取候选下标最小的可达者；无可达者返回 null。
     */
    private suspend fun firstReachable(
        candidates: List<Candidate>,
        uaFor: (String) -> String,
    ): Candidate? = coroutineScope {
        // Each async pairs the candidate index with the candidate or null. awaitAll waits for
        // every probe, so with index 0 unreachable and 1 and 2 reachable, index 1 wins even if 2
        // answered first.
        candidates.mapIndexed { i, c -> async { i to if (test(c.url, uaFor(c.ip))) c else null } }
            .awaitAll()
            .filter { it.second != null }
            .minByOrNull { it.first }?.second
    }

    /**
     * 以给定 UA 对候选 URL 发 GET，HTTP 200 视为可达；出错或超过 [TEST_TIMEOUT_MS] 视为不可达。
     */
    private suspend fun test(url: String, ua: String): Boolean {
        // The 8,000 ms cap applies to each candidate on its own. A timeout yields null, which the
        // run branch logs and turns into false.
        return withTimeoutOrNull(TEST_TIMEOUT_MS) {
            try {
                val code = insecureClient.get(url) {
                    header("User-Agent", ua)
                }.status.value
                DebugLogger.log(TAG, "test $url -> HTTP $code")
                code == 200
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                DebugLogger.log(TAG, "test $url -> ${e.message}")
                false
            }
        } ?: run {
            DebugLogger.log(TAG, "test $url -> timeout(${TEST_TIMEOUT_MS}ms)")
            false
        }
    }

    /**
     * 取 URL 的主机：`scheme://` 之后到第一个 `/`、`:`、`?` 之前。
     */
    private fun hostOf(url: String): String =
        url.substringAfter("://", url).substringBefore('/').substringBefore(':').substringBefore('?')

    /**
     * TAG labels every log line from this class, and TEST_TIMEOUT_MS bounds each single probe.
     */
    companion object {
        private const val TAG = "EnterSite"

        /** 单候选探活超时（毫秒）。 */
        private const val TEST_TIMEOUT_MS = 8_000L
    }

}
