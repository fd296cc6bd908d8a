/*
 * Resolves a host name to IPv4 and IPv6 address lists over DNS-over-HTTPS. An IP literal is
 * returned as its own answer with no network call. Otherwise the A and AAAA lookups run at the
 * same time, and each one races every server in DohConfig.DOH_SERVERS. Each server is tried as
 * wire POST, then wire GET, then JSON, within a per-server timeout, and the first non-empty answer
 * cancels the other servers. A failed query becomes an empty list, so resolve reports failure
 * through empty lists and DNS_FAILED.
 */
package com.k70369.vpn.whitelist

import com.k70369.vpn.config.DohConfig
import com.k70369.vpn.util.IpUtils
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.accept
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.json.Json

/**
 * DoH DNS Resolver (coroutine-based parallel).
 *
 * Launches parallel coroutines across all configured DoH servers:
 * - Return the first successful non-empty result
 * - If all fail, return empty result
 */
class DohDnsResolverCore(
    private val client: HttpClient,
) {
    /**
     * ignoreUnknownKeys lets decoding succeed when a JSON response carries fields that
     * DohJsonResponse does not declare.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Resolve host for both A (IPv4) and AAAA (IPv6).
     */
    suspend fun resolve(host: String): DnsResult {
        // Short-circuit for literal IPs
        if (IpUtils.isIpv4(host)) {
            // An IPv4 literal comes back as its own single address with the DNS_LITERAL marker.
            return DnsResult(
                host = host,
                ipv4 = listOf(host),
                ipv6 = emptyList(),
                dnsServer = DNS_LITERAL,
            )
        }
        if (IpUtils.isIpv6(host)) {
            // An IPv6 literal gets the same treatment, with the address placed in the ipv6 list
            // instead.
            return DnsResult(
                host = host,
                ipv4 = emptyList(),
                ipv6 = listOf(host),
                dnsServer = DNS_LITERAL,
            )
        }

        // coroutineScope returns only after both async lookups have finished.
        return coroutineScope {
            val v4Deferred = async { raceDoh(host, DohWireFormat.TYPE_A) }
            val v6Deferred = async { raceDoh(host, DohWireFormat.TYPE_AAAA) }

            // Both lookups have already started, so awaiting v4 first does not run them one after
            // the other.
            val v4 = v4Deferred.await()
            val v6 = v6Deferred.await()

            // Prefer the dnsServer from whichever query returned results
            val dnsServer =
                when {
                    // When both families succeed, the v4 server's label is used. For example, if
                    // v4 is empty and v6 returned addresses from server X, the label is X.
                    v4.ips.isNotEmpty() -> v4.dnsServer
                    v6.ips.isNotEmpty() -> v6.dnsServer
                    else -> DNS_FAILED
                }

            DnsResult(
                host = host,
                ipv4 = v4.ips,
                ipv6 = v6.ips,
                dnsServer = dnsServer,
            )
        }
    }

    // ── Private helpers ──

    /**
     * Race all DoH servers in parallel for the given record type.
     * Returns the first successful non-empty response, or empty result if all fail.
     */
    private suspend fun raceDoh(
        host: String,
        type: Int,
    ): DohRaceResult =
        withTimeoutOrNull(DOH_TOTAL_TIMEOUT_MS) {
            // If the whole race passes DOH_TOTAL_TIMEOUT_MS, withTimeoutOrNull yields null, and
            // the trailing elvis turns that into the failure result.
            coroutineScope {
                val winner = CompletableDeferred<DohRaceResult>()
                // This is the Job of the inner coroutineScope. cancelChildren on it stops the
                // sibling server launches but not the scope itself, so joinAll can return and the
                // winner can still be read.
                val scopeJob = coroutineContext[Job]!!

                val jobs =
                    DohConfig.DOH_SERVERS.map { server ->
                        launch {
                            // A server that times out yields null, which is treated the same as an
                            // empty answer.
                            val ips =
                                withTimeoutOrNull(DOH_SERVER_TIMEOUT_MS) {
                                    queryServer(server.url, host, type)
                                } ?: emptyList()

                            if (ips.isNotEmpty()) {
                                // complete returns true only for the first caller, so there is a
                                // single winner, and only that winner cancels the others.
                                if (winner.complete(DohRaceResult(ips, server.ip))) {
                                    scopeJob.cancelChildren()
                                }
                            }
                        }
                    }

                // At this point every launch has either finished with no answer or been cancelled
                // after a winner was chosen.
                jobs.joinAll()
                // The isCompleted check is needed because getCompleted throws when the deferred is
                // not yet completed.
                if (winner.isCompleted) {
                    winner.getCompleted()
                } else {
                    DohRaceResult(emptyList(), DNS_FAILED)
                }
            }
        } ?: DohRaceResult(emptyList(), DNS_FAILED)

    /**
     * Try all 3 tiers in order: Wire POST -> Wire GET -> JSON.
     */
    private suspend fun queryServer(
        dohUrl: String,
        host: String,
        type: Int,
    ): List<String> {
        // Each tier runs only if the one before it returned an empty list, whether that list came
        // from an error or from an empty answer. All three tiers share one server's timeout.
        var ips = queryWirePost(dohUrl, host, type)
        if (ips.isEmpty()) ips = queryWireGet(dohUrl, host, type)
        if (ips.isEmpty()) ips = queryDnsJson(dohUrl, host, type)
        return ips
    }

    /**
     * Tier 1: DNS Wire Format via POST.
     */
    private suspend fun queryWirePost(
        dohUrl: String,
        host: String,
        type: Int,
    ): List<String> {
        return try {
            val wireQuery = DohWireFormat.buildQuery(host, type)
            val resp =
                client.post(dohUrl) {
                    accept(ContentType("application", "dns-message"))
                    contentType(ContentType("application", "dns-message"))
                    setBody(wireQuery)
                }
            // A non-success status gives an empty list, which makes queryServer fall through to
            // the GET tier.
            if (!resp.status.isSuccess()) return emptyList()
            val bytes = resp.body<ByteArray>()
            DohWireFormat.parseRecords(bytes, type)
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Tier 2: DNS Wire Format via GET.
     */
    private suspend fun queryWireGet(
        dohUrl: String,
        host: String,
        type: Int,
    ): List<String> {
        return try {
            val wireQuery = DohWireFormat.buildQuery(host, type)
            val dnsParam = DohWireFormat.encodeDnsQueryParameter(wireQuery)
            // The query parameter is appended to the URL string by hand rather than through
            // parameter().
            val urlWithParam = "$dohUrl?dns=$dnsParam"
            val resp =
                client.get(urlWithParam) {
                    accept(ContentType("application", "dns-message"))
                }
            if (!resp.status.isSuccess()) return emptyList()
            val bytes = resp.body<ByteArray>()
            DohWireFormat.parseRecords(bytes, type)
        } catch (_: Exception) {
            emptyList()
        }
    }

    /**
     * Tier 3: JSON format (fallback).
     */
    private suspend fun queryDnsJson(
        dohUrl: String,
        host: String,
        type: Int,
    ): List<String> {
        return try {
            val resp =
                client.get(dohUrl) {
                    accept(ContentType("application", "dns-json"))
                    parameter("name", host)
                    parameter("type", type)
                }
            // The status is not checked here. An error body that is not valid JSON fails to
            // decode, and the exception is caught as an empty list.
            val body = resp.bodyAsText()
            // Only answer entries whose numeric type equals the requested type are kept, so
            // records of other types in the answer are dropped. Surrounding quotes are then
            // trimmed from each data string.
            val response = json.decodeFromString(DohJsonResponse.serializer(), body)
            (response.answer ?: emptyList())
                .filter { it.type == type }
                .map { it.data.trim('"') }
        } catch (_: Exception) {
            emptyList()
        }
    }

    companion object {
        /**
         * Each server's three tiers share 3 s, while the whole race per record type is capped at 5
         * s.
         */
        private const val DOH_SERVER_TIMEOUT_MS = 3_000L
        private const val DOH_TOTAL_TIMEOUT_MS = 5_000L
    }

    /**
     * Holds the addresses from the winning server together with that server's ip from config,
     * which resolve reports as dnsServer.
     */
    private data class DohRaceResult(
        val ips: List<String>,
        val dnsServer: String,
    )
}
