/*
 * Wraps the login centre's HTTP endpoints for login, reconnect and heartbeat, and keeps the
 * session token in the token store. Each public call builds a Ktor POST and hands the response to
 * a parser. A non-success response becomes a LoginException carrying an ErrorCode, and any other
 * throwable is caught into a Result. Coroutine cancellation is rethrown instead. The token store
 * is the shared state: a 201 from login or reconnect writes a new token, while reconnect,
 * heartbeat, getToken and isLoggedIn read it, so reconnect and heartbeat only reach the server
 * once a token has been saved. Login and reconnect outcomes go to authentication telemetry;
 * heartbeat reports only failures.
 */
package com.k70369.vpn.data.repository

import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.data.local.TokenStore
import com.k70369.vpn.data.model.ConnectionInfo
import com.k70369.vpn.data.model.HeartbeatStatus
import com.k70369.vpn.data.remote.ClientDeviceInfoProvider
import com.k70369.vpn.data.remote.ErrorCode
import com.k70369.vpn.data.remote.LoginException
import com.k70369.vpn.data.remote.errorCodeOf
import com.k70369.vpn.data.remote.dto.ClientHeartbeatRequestDto
import com.k70369.vpn.data.remote.dto.ClientHeartbeatResponseDto
import com.k70369.vpn.data.remote.dto.ClientLoginRequestDto
import com.k70369.vpn.data.remote.dto.ConnectionResponseDto
import com.k70369.vpn.data.remote.dto.ResolvedApiError
import com.k70369.vpn.data.remote.dto.resolveApiError
import com.k70369.vpn.logging.NoOpSlsTelemetry
import com.k70369.vpn.logging.SlsLevel
import com.k70369.vpn.logging.SlsRedact
import com.k70369.vpn.logging.SlsTelemetry
import com.k70369.vpn.util.currentTimeMillis

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * [AuthRepository] 的实现：使用 Ktor 调用远程登入中心的 HTTP API。
 *
 * 负责认证相关端点：login、reconnect、heartbeat，以及 token 的读取/清除。
 *
 * @param client Ktor HTTP client
 * @param baseUrl 登入中心根位址
 */
class RemoteAuthRepository(
    private val client: HttpClient,
    private val baseUrl: String,
    private val tokenStore: TokenStore,
    private val clientDeviceInfoProvider: ClientDeviceInfoProvider,
    private val sls: SlsTelemetry = NoOpSlsTelemetry,
) : AuthRepository {

    // ignoreUnknownKeys = true：回应 JSON 中的未知字段直接忽略。
    private val json = Json { prettyPrint = false; encodeDefaults = false; ignoreUnknownKeys = true; isLenient = true }

    /** 使用者登入：发 POST /client/login，成功后存 Bearer token。 */
    override suspend fun login(
        username: String,
        password: String,
        resellerUsername: String,
    ): Result<ConnectionInfo> {
        // The start time is taken before the device lookup, so the reported latency covers device
        // info, the request and parsing.
        val t0 = currentTimeMillis()
        // 取消需向上传播，不包成 Result
        val result: Result<ConnectionInfo> = try {
            // The device lookup sits inside the try, so a failure here becomes a logged
            // Result.failure rather than escaping the method.
            val deviceInfo = clientDeviceInfoProvider.current()
            val response: HttpResponse = client.post("$baseUrl/client/login") {
                contentType(ContentType.Application.Json)
                setBody(
                    ClientLoginRequestDto(
                        username = username,
                        password = password,
                        resellerUsername = resellerUsername,
                        deviceId = deviceInfo.deviceId,
                        deviceName = deviceInfo.deviceName,
                        appVersion = deviceInfo.appVersion,
                    ),
                )
            }
            // During login a 401 that maps to TokenExpired is reported as InvalidCredentials. For
            // example, status 401 with TokenExpired becomes InvalidCredentials, but TokenExpired
            // on any other status is kept.
            Result.success(
                parseConnectionOrThrow(response) { status, err ->
                    errorCodeOf(status, err?.code, err?.cooldownSec).let { c ->
                        // 登入场景下 401 的 token 过期一律视为凭证错误
                        if (c == ErrorCode.TokenExpired && status == 401) ErrorCode.InvalidCredentials else c
                    }
                },
            )
        } catch (e: CancellationException) {
            // Rethrowing leaves the method before logAuth runs, so a cancelled login produces no
            // telemetry.
            throw e
        } catch (e: Throwable) {
            // LoginException from the parser also lands here, so callers read server errors
            // through Result, not through exceptions.
            Result.failure(e)
        }
        logAuth(result, t0, "使用者登入")
        return result
    }

    /** 换节点：发 POST /client/reconnect，重用本地 token。 */
    override suspend fun reconnect(): Result<ConnectionInfo> {
        val t0 = currentTimeMillis()
        val result: Result<ConnectionInfo> = try {
            // With no stored token, no request is sent; the failure is still logged by logAuth,
            // labelled by errorLabel.
            val token = tokenStore.getToken()
                ?: throw LoginException(ErrorCode.TokenExpired, "no local token")
            // The request has no body; the bearer token is the only thing identifying the session.
            val response: HttpResponse = client.post("$baseUrl/client/reconnect") {
                header(HttpHeaders.Authorization, "Bearer $token")
            }
            // Unlike login, the mapped code is used unchanged, so a 401 TokenExpired stays
            // TokenExpired here.
            Result.success(
                parseConnectionOrThrow(response) { status, err ->
                    errorCodeOf(status, err?.code, err?.cooldownSec)
                },
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }
        logAuth(result, t0, "重新连线换节点")
        return result
    }

    /** 心跳：发 POST /client/heartbeat；非 2xx 抛 [LoginException]。 */
    override suspend fun heartbeat(nodeInboundId: Int?): Result<HeartbeatStatus> {
        // Heartbeat records no start time, because its telemetry carries no latency.
        val result: Result<HeartbeatStatus> = try {
            val token = tokenStore.getToken()
                ?: throw LoginException(ErrorCode.TokenExpired, "no local token")
            val deviceInfo = clientDeviceInfoProvider.current()
            val response: HttpResponse = client.post("$baseUrl/client/heartbeat") {
                contentType(ContentType.Application.Json)
                header(HttpHeaders.Authorization, "Bearer $token")
                setBody(
                    ClientHeartbeatRequestDto(
                        deviceId = deviceInfo.deviceId,
                        appVersion = deviceInfo.appVersion,
                        nodeInboundId = nodeInboundId,
                    ),
                )
            }
            // Any 2xx counts as success here, while connection calls accept only 201.
            Result.success(parseHeartbeatOrThrow(response))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Failures here are logged below at ERROR level with a stack trace cut to
            // MAX_EXCEPTION_LEN characters.
            Result.failure(e)
        }
        // 成功不记；失败记 heartbeat telemetry。
        result.onFailure { e ->
            sls.heartbeat(
                level = SlsLevel.ERROR,
                message = e.message ?: "heartbeat failed",
                errorCode = errorLabel(e),
                exception = e.stackTraceToString().take(MAX_EXCEPTION_LEN),
            )
        }
        return result
    }

    /**
     * 把认证事件（login / reconnect）的结果写到 SLS authentication。
     * - 成功：INFO level，message 带脱敏摘要（token / xray / link 已 redact）。
     * - 失败：ERROR level，附 stackTrace + errorCode（见 [errorLabel]）。
     *
     * heartbeat 失败在 [heartbeat] 里直接记 telemetry，成功心跳不记。
     */
    private fun logAuth(
        result: Result<ConnectionInfo>,
        startMs: Long,
        eventLabel: String,
    ) {
        // Latency is measured after the call has fully finished, so it includes any time spent
        // saving the token in parseConnectionOrThrow.
        val latency = currentTimeMillis() - startMs
        result.fold(
            onSuccess = { info ->
                sls.authentication(
                    level = SlsLevel.INFO,
                    message = "$eventLabel ${redactedSummary(info)}",
                    errorCode = "SUCCESS",
                    latencyMs = latency,
                )
            },
            onFailure = { e ->
                sls.authentication(
                    level = SlsLevel.ERROR,
                    message = e.message ?: "$eventLabel 失败",
                    errorCode = errorLabel(e),
                    latencyMs = latency,
                    exception = e.stackTraceToString().take(MAX_EXCEPTION_LEN),
                )
            },
        )
    }

    /**
     * 脱敏摘要：成功登入的 message 用，不带完整 token / xray outbound / share link。
     *
     * 只放：节点名 / 协议 / inbound tag / inbound id / 过期 / 是否有 token / 是否有 xray / link 脱敏。
     */
    private fun redactedSummary(info: ConnectionInfo): String = buildString {
        // Absent optional fields are printed as "-", so the summary always has the same keys in
        // the same order.
        append("node="); append(info.nodeName)
        append(" proto="); append(info.protocol)
        append(" tag="); append(info.inboundTag)
        append(" inboundId="); append(info.nodeInboundId ?: "-")
        append(" exp="); append(info.expiresAt ?: "-")
        // The token and xray config are logged only through SlsRedact.present, never as raw
        // values.
        append(" token="); append(SlsRedact.present(info.accessToken))
        append(" xray="); append(SlsRedact.present(info.xrayOutboundJson))
        append(" link="); append(SlsRedact.shareLink(info.shareLink))
    }

    /** 把 Throwable 转成错误标签：LoginException 取 ErrorCode（Unknown 取原始码），否则取异常类名。 */
    private fun errorLabel(e: Throwable): String =
        (e as? LoginException)?.code?.let { c ->
            when (c) {
                is ErrorCode.Unknown -> c.rawCode
                else -> c::class.simpleName ?: "Unknown"
            }
        } ?: e::class.simpleName ?: "Exception"

    /**
     * Reads straight from the token store, with no check against the server.
     */
    override fun getToken(): String? = tokenStore.getToken()
    override fun clearToken() = tokenStore.clearToken()
    /**
     * True whenever any token is stored, even one the server would reject as expired.
     */
    override fun isLoggedIn(): Boolean = tokenStore.getToken() != null

    /**
     * Only 201 Created yields a ConnectionInfo; every other status, including 200, goes to the
     * error path and throws LoginException with the code chosen by codeOf.
     */
    private suspend fun parseConnectionOrThrow(
        response: HttpResponse,
        codeOf: (Int, ResolvedApiError?) -> ErrorCode,
    ): ConnectionInfo {
        val status = response.status.value
        if (status == HttpStatusCode.Created.value) {
            val dto = response.body<ConnectionResponseDto>()
            // A null or blank token is not saved, so the previously stored token stays in place.
            dto.accessToken?.takeIf { it.isNotBlank() }?.let { tokenStore.saveToken(it) }
            // The xray outbound object is re-encoded as a compact JSON string using this class's
            // Json settings.
            return ConnectionInfo(
                shareLink = dto.shareLink,
                nodeName = dto.nodeName,
                protocol = dto.protocol,
                inboundTag = dto.inboundTag,
                expiresAt = dto.expiresAt,
                accessToken = dto.accessToken,
                xrayOutboundJson = dto.xrayOutbound?.let { json.encodeToString(JsonObject.serializer(), it) },
                nodeInboundId = dto.nodeInboundId,
            )
        }
        // The raw body is kept alongside the parsed error so it can be attached in debug builds.
        val (err, raw) = readClientError(response)
        // A missing or blank server message falls back to the status, for example "HTTP 503".
        val message = err?.message?.takeIf { it.isNotBlank() } ?: "HTTP $status"
        val code = codeOf(status, err)
        // The raw body goes into the exception only in debug builds and only when it is non-blank.
        val rawForLog = raw.takeIf { AppBuildConfig.isDebug && it.isNotBlank() }
        throw LoginException(code, message, rawForLog)
    }

    /**
     * Any 2xx counts as success, and a malformed success body is not an error.
     */
    private suspend fun parseHeartbeatOrThrow(response: HttpResponse): HeartbeatStatus {
        val status = response.status.value
        if (status in 200..299) {
            // If the body cannot be parsed, dto is null and the result is kicked = false,
            // cooldownSec = 0.
            val dto = runCatching { response.body<ClientHeartbeatResponseDto>() }.getOrNull()
            // kicked is true if either the flag is set or onlineStatus equals "kicked"; a missing
            // cooldown becomes 0.
            return HeartbeatStatus(
                kicked = dto?.kicked == true || dto?.onlineStatus == "kicked",
                cooldownSec = dto?.cooldownRemainingSeconds ?: 0,
            )
        }

        // Only the parsed error is used here; unlike the connection parser, the raw body is never
        // attached.
        val err = readClientError(response).first
        val message = err?.message?.takeIf { it.isNotBlank() } ?: "HTTP $status"
        throw LoginException(errorCodeOf(status, err?.code, err?.cooldownSec), message)
    }

    private suspend fun readClientError(response: HttpResponse): Pair<ResolvedApiError?, String> {
        // A failed body read yields empty text instead of throwing, so the caller still throws its
        // LoginException with the "HTTP <status>" fallback message.
        val raw = runCatching { response.bodyAsText() }.getOrDefault("")
        return resolveApiError(raw, json) to raw
    }

    /**
     * MAX_EXCEPTION_LEN caps the stack trace text in both logAuth and heartbeat failure telemetry.
     */
    private companion object {
        // SLS 上报 stackTrace 长度上限。
        const val MAX_EXCEPTION_LEN = 2_000
    }
}
