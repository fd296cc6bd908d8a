/*
 * Fetches a KenInfo JSON document from a merchant host over HTTPS and signs each request with a
 * fresh timestamped MD5 token built from the stored merchant key. The two public functions differ
 * only in which HttpClient they pass to one shared fetch routine. That routine reads the merchant
 * config first and returns null without any request when it is not configured. Any HTTP, body or
 * decode failure is logged and becomes null, while coroutine cancellation is rethrown.
 */
package com.k70369.vpn.data.whitelist

import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.model.KenInfo
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.Md5
import com.k70369.vpn.util.currentTimeMillis

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

import java.util.concurrent.CancellationException

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

/**
 * GET https://{host}:{kenPort}/account_domain.php?account=&auth=ts_md5
 */
class KenApiClient(
    private val dohClient: HttpClient,
    private val systemDnsClient: HttpClient,
    private val merchantConfigStore: MerchantConfigStore
) {
    /**
     * Unknown keys and loosely formatted JSON are accepted, so extra fields in the response do not
     * make decoding fail.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
    }

    /** 走 dohClient（DoH 解析，校验证书） */
    suspend fun fetchKenInfo(host: String, userAgent: String = DEFAULT_USER_AGENT): KenInfo? =
        fetchWithClient(dohClient, host, userAgent)

    /** 走 systemDnsClient */
    suspend fun fetchKenInfoViaSystemDns(host: String, userAgent: String = DEFAULT_USER_AGENT): KenInfo? =
        fetchWithClient(systemDnsClient, host, userAgent)

    private suspend fun fetchWithClient(
        client: HttpClient,
        host: String,
        userAgent: String
    ): KenInfo? {
        // The config is read on every call, so changes in the store take effect on the next fetch.
        val merchant = merchantConfigStore.current()
        if (!merchant.isConfigured) {
            DebugLogger.log(TAG, "SKIP: merchant not configured")
            return null
        }
        val url = "https://$host:${merchant.kenPort}/account_domain.php"
        try {
            val resp = client.get {
                url(url)
                parameter("account", merchant.account)
                parameter("auth", createToken(merchant))
                header(HttpHeaders.UserAgent, userAgent)
            }
            // 读取 body 失败时按空字符串处理，但协程取消照常抛出
            val bodyResult = try {
                Result.success(resp.bodyAsText())
            } catch (ce: CancellationException) {
                throw ce
            } catch (t: Throwable) {
                Result.failure(t)
            }
                .onFailure { DebugLogger.log(TAG, "bodyAsText $host failed: ${it.message}") }
            // A failed read gives "", so a non-2xx status is still reported below, and a 2xx
            // response with an unreadable body falls into the blank-body case.
            val body = bodyResult.getOrDefault("")
            // The status is checked after the body is read so that the log can include the first
            // 200 characters of an error body.
            if (!resp.status.isSuccess()) {
                DebugLogger.log(TAG, "HTTP ${resp.status.value} from $host body=${body.take(200)}")
                return null
            }
            if (body.isBlank()) {
                DebugLogger.log(TAG, "empty body from $host")
                return null
            }
            val info = try {
                json.decodeFromString<KenInfo>(body)
            } catch (e: Exception) {
                DebugLogger.log(TAG, "decode FAIL $host -> ${e.message}; body.len=${body.length} head=${body.take(200)}")
                // This return exits fetchWithClient itself, not just the try expression.
                return null
            }
            DebugLogger.log(
                TAG,
                "OK $host pools.main=${info.pools.main.size} " +
                    "pools.backup=${info.pools.backup.size} " +
                    "backupUrls=${info.backupUrls?.size ?: 0} " +
                    "emergency=${info.emergency} " +
                    "enforced=${info.backupUrlsEnforced}"
            )
            return info
        } catch (ce: CancellationException) {
            // This catch comes before the generic Exception catch, because otherwise a cancelled
            // coroutine would be turned into a null result.
            throw ce
        } catch (e: Exception) {
            DebugLogger.log(TAG, "FAIL $host -> ${e::class.simpleName}: ${e.message}")
            return null
        }
    }

    /**
     * The token is "<ts>_<hash>", where the hash covers "<ts>_<key>". For ts 1000 it is "1000_"
     * followed by Md5.hash of "1000_" plus the key.
     */
    private fun createToken(merchant: MerchantConfig): String {
        val ts = currentTimeMillis()
        return "${ts}_${Md5.hash("${ts}_${merchant.key}")}"
    }

    companion object {
        private const val TAG = "KenApi"
        private const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Linux; Android 13) AppleWebKit/537.36 (KHTML, like Gecko) " +
                "Chrome/112.0.0.0 Mobile Safari/537.36"
    }
}
