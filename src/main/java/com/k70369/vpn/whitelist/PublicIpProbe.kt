/*
 * Finds the public IPv4 address by fetching all probe URLs at once and taking the first body that
 * contains an IPv4 address. Each fetch runs as a child coroutine that sends its address or null
 * into an unbounded channel. probe receives one result per URL and cancels the remaining fetches
 * on the first hit.
 */
package com.k70369.vpn.whitelist

import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class PublicIpProbe(
    private val client: HttpClient,
    private val urls: List<String> = WhitelistConstants.PUBLIC_IP_PROBE_URLS,
) : PublicIpProvider {

  data class ProbeResult(val ip: String?, val usedUrls: List<String>)

  override suspend fun probe(): ProbeResult = supervisorScope {
    if (urls.isEmpty()) return@supervisorScope ProbeResult(null, emptyList())

    /**
     * Unlimited capacity lets late fetches send without suspending.
     */
    val channel = Channel<String?>(capacity = Channel.UNLIMITED)
    urls.forEach { url ->
      launch { channel.send(fetchIp(url)) }
    }

    repeat(urls.size) {
      val result = channel.receive()
      if (result != null) {
        // Stops the slower fetches, while usedUrls still lists every URL.
        coroutineContext.cancelChildren()
        return@supervisorScope ProbeResult(result, urls)
      }
    }
    ProbeResult(null, urls)
  }

  private suspend fun fetchIp(url: String): String? =
      try {
        val response: HttpResponse = client.get(url)
        val body = response.bodyAsText().trim()
        IPV4_REGEX.find(body)?.value
      } catch (e: CancellationException) {
        throw e
      } catch (_: Exception) {
        null
      }

  companion object {
    private val IPV4_REGEX = Regex("""\b(?:(?:25[0-5]|2[0-4]\d|1?\d?\d)\.){3}(?:25[0-5]|2[0-4]\d|1?\d?\d)\b""")
  }
}
