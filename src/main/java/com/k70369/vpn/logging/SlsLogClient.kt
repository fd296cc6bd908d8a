/*
 * Uploads one event to an SLS endpoint as a protobuf log group over HTTP POST, signing each
 * request. send turns the event into key/value pairs and calls postProtobuf up to three times,
 * pausing one second after each failure, and returns true on the first 2xx status. postProtobuf
 * encodes the body, then builds the MD5, date and log headers and the string to sign from it. A
 * failure is written to the debug log only once, after the last attempt.
 */
package com.k70369.vpn.logging

import com.k70369.vpn.util.DebugLogger
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.protobuf.ProtoBuf

/**
 * 通过阿里云 SLS HTTP API 上报一条日志。
 *
 * - body 为 protobuf 编码的 LogGroup
 * - 认证头 `Authorization: LOG <AccessKeyId>:<Signature>`，签名方式 hmac-sha1
 *
 * 待签名字符串由 METHOD / Content-MD5 / Content-Type / Date / CanonicalizedLOGHeaders /
 * CanonicalizedResource 组成。
 */
class SlsLogClient(
    private val client: HttpClient,
    private val config: SlsConfig,
) {
    // encodeDefaults=false：序列化时不写出默认值。
    @OptIn(ExperimentalSerializationApi::class)
    private val protoBuf = ProtoBuf { encodeDefaults = false }

    /**
     * 上报一条事件，成功返回 true。网络/响应异常内部捕获（只打一行调试日志、不抛异常）。
     * [epochMillis] 为事件时间戳（UTC epoch 毫秒）；[source] 作为 LogGroup 的 source 字段上报。
     */
    suspend fun send(event: SlsEvent, source: String, epochMillis: Long): Boolean {
        // Integer division truncates to whole seconds, so 12345 ms becomes 12.
        val logTimeSec = (epochMillis / 1000).toInt()
        val contents = event.toContents()
        // Stays -1 if every attempt threw before any response arrived.
        var lastStatus = -1
        var lastDetail = ""

        for (attempt in 0 until MAX_RETRIES) {
            val ok = try {
                val response = postProtobuf(event.event.name, source, contents, logTimeSec, epochMillis)
                lastStatus = response.status.value
                if (response.status.isSuccess().not()) {
                    // If reading the error body fails, the detail is empty; it is capped at 300
                    // characters to keep the log line short.
                    lastDetail = runCatching { response.bodyAsText() }.getOrDefault("").take(300)
                }
                response.status.isSuccess()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                lastDetail = e.message.orEmpty().take(300)
                false
            }

            if (ok) return true
            // There is no delay after the final attempt, so all retries together wait at most two
            // seconds.
            if (attempt < MAX_RETRIES - 1) delay(RETRY_DELAY_MS)
        }

        DebugLogger.log("SLS", "upload failed event=${event.event.name} status=$lastStatus $lastDetail")
        return false
    }

    private suspend fun postProtobuf(
        topic: String,
        source: String,
        contents: List<Pair<String, String>>,
        logTimeSec: Int,
        epochMillis: Long,
    ): HttpResponse {
        // 序列化 protobuf，用真实 body 字节计算 Content-MD5 / x-log-bodyrawsize。
        val log = SlsLog(logTimeSec, contents.map { (k, v) -> SlsLogContent(k, v) })
        // The event name becomes the group's topic.
        val group = SlsLogGroup(listOf(log), topic, source)
        val body = protoBuf.encodeToByteArray(SlsLogGroup.serializer(), group)
        val md5 = slsMd5Hex(body, true)
        val date = slsRfc1123(epochMillis)
        val contentType = "application/x-protobuf"

        // 规范化 LOG 扩展头：小写 key，按字母序，以换行分隔 "key:value"。
        val logHeaders = "x-log-apiversion:0.6.0\nx-log-bodyrawsize:${body.size}\nx-log-signaturemethod:hmac-sha1"

        val stringToSign = slsSignString(
            "POST",
            md5,
            contentType,
            date,
            logHeaders,
            config.resource,
        )
        val authorization = "LOG ${config.accessKeyId}:${slsSign(config.accessKeySecret, stringToSign)}"

        // The path must be the same config.resource that went into the signed string.
        return client.post("https://${config.host}${config.resource}") {
            contentType(ContentType("application", "x-protobuf"))
            header("Date", date)
            header("Content-MD5", md5)
            // These x-log values must match logHeaders exactly, because they are part of the
            // signed string.
            header("x-log-apiversion", "0.6.0")
            header("x-log-signaturemethod", "hmac-sha1")
            header("x-log-bodyrawsize", body.size.toString())
            header("Authorization", authorization)
            setBody(body)
        }
    }

    companion object {
        /**
         * Counts total attempts, including the first one.
         */
        private const val MAX_RETRIES = 3
        private const val RETRY_DELAY_MS = 1000L
    }
}
