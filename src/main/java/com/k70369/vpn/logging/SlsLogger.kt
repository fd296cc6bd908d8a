/*
 * Turns each telemetry call into a fully populated event snapshot and hands it to a background
 * sender. The five event methods pass their arguments unchanged to emit, with only the event type
 * differing, and whitelist also adds an encoded DNS diagnostics string. Session context lives in
 * volatile fields written by updateClientIp, updateProfile and clearSession. Emit copies whatever
 * those fields hold at call time, so an event emitted before an update carries the older context.
 * Device identity and merchant account are read on every emit, while device name, app version, OS
 * and environment are fixed at construction.
 */
package com.k70369.vpn.logging

import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.model.VpnServer
import com.k70369.vpn.data.remote.ClientDeviceInfoProvider
import com.k70369.vpn.getPlatform
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.currentTimeMillis
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * [SlsTelemetry] 的实际实现：把应用级事件（见 [SlsEventType]）构建为 [SlsEvent] 并交给 [SlsLogClient] 上报。
 *
 * **非阻塞**：
 * - 调用方仅构建事件 + `trySend` 入 [Channel]（256 条缓冲、队满丢最旧），**自身永不阻塞**；
 * - 单个消费协程从 [queue] 顺序出队，逐条 await [SlsLogClient.send]，失败被吞掉，不影响后续事件。
 *
 * **共享上下文随事件落盘**：`clientIp` 来自最近一次 [updateClientIp]；`profile` 优先取 inbound tag；
 * 节点信息随每条事件记录。设备信息（`deviceId`/`isOaid` 等）委托 [ClientDeviceInfoProvider]。
 */
internal class SlsLogger(
    private val client: SlsLogClient,
    scope: CoroutineScope,
    private val deviceInfo: ClientDeviceInfoProvider,
    private val merchantConfigStore: MerchantConfigStore,
) : SlsTelemetry {
    // 设备信息未提供版本号时回落到构建参数 AppBuildConfig.appVersion。
    private val deviceName = deviceInfo.current().deviceName.orEmpty()
    private val appVersion = deviceInfo.current().appVersion ?: AppBuildConfig.appVersion
    private val os = getPlatform().name
    private val env = if (AppBuildConfig.isDebug) "dev" else "prod"

    /**
     * Volatile so that writes from the update methods are visible to emit on whichever thread
     * calls it. Each field starts empty, the same value clearSession restores.
     */
    @Volatile private var clientIp = ""
    @Volatile private var profileName = ""
    @Volatile private var xrayServer = ""
    @Volatile private var xrayHostname = ""
    @Volatile private var protocol = ""

    // 256 条缓冲，队满时丢弃最旧事件，保证 trySend 永不挂起。
    private val queue = Channel<Pending>(256, BufferOverflow.DROP_OLDEST)

    init {
        scope.launch {
            for (pending in queue) {
                // The sender gets the epoch millis captured in emit, not the dequeue time, so an
                // event that waits in the queue keeps its original time.
                runCatching { client.send(pending.event, pending.event.uuid, pending.epochMillis) }
            }
        }
    }

    /**
     * A null or blank ip is ignored, so the last known address stays until clearSession.
     */
    override fun updateClientIp(ip: String?) {
        if (!ip.isNullOrBlank()) clientIp = ip
    }

    override fun updateProfile(server: VpnServer?, inboundTag: String) {
        // A null server leaves the last profile fields in place.
        val profile = server?.profile ?: return
        // 有 inbound tag 就用它，为空白时回落节点显示名。
        profileName = inboundTag.ifBlank { profile.displayName }
        // For example, with a blank tag and a display name of "HK-1", both profileName and
        // xrayHostname become "HK-1".
        xrayServer = profile.serverHost
        xrayHostname = profile.displayName
        protocol = profile.protocol.displayLabel
    }

    /**
     * This is the only path that blanks clientIp, since updateClientIp ignores blank input.
     */
    override fun clearSession() {
        clientIp = ""
        profileName = ""
        xrayServer = ""
        xrayHostname = ""
        protocol = ""
    }

    override fun authentication(
        level: SlsLevel,
        message: String,
        code: String,
        durationMs: Long?,
        exception: String,
    ) = emit(SlsEventType.Authentication, level, message, code, durationMs, exception)

    override fun getProfile(
        level: SlsLevel,
        message: String,
        code: String,
        durationMs: Long?,
        exception: String,
    ) = emit(SlsEventType.GetProfile, level, message, code, durationMs, exception)

    override fun connection(
        level: SlsLevel,
        message: String,
        code: String,
        durationMs: Long?,
        exception: String,
    ) = emit(SlsEventType.Connection, level, message, code, durationMs, exception)

    /**
     * The diagnostics object is turned into a string before it reaches emit, whose default for
     * every other event type is an empty string.
     */
    override fun whitelist(
        level: SlsLevel,
        message: String,
        code: String,
        durationMs: Long?,
        exception: String,
        dnsDiagnostics: WhitelistDnsDiagnostics?,
    ) = emit(
        SlsEventType.Whitelist,
        level,
        message,
        code,
        durationMs,
        exception,
        WhitelistDnsDiagnosticsJson.encode(dnsDiagnostics),
    )

    override fun heartbeat(
        level: SlsLevel,
        message: String,
        code: String,
        durationMs: Long?,
        exception: String,
    ) = emit(SlsEventType.Heartbeat, level, message, code, durationMs, exception)

    /**
     * **只构建事件 + trySend，绝不阻塞调用方**——上报全部交给 [queue] 的消费协程。
     */
    private fun emit(
        type: SlsEventType,
        level: SlsLevel,
        message: String,
        code: String,
        durationMs: Long?,
        exception: String,
        dnsDiagnostics: String = "",
    ) {
        // One reading feeds both the event's timestamp and Pending, so the two timestamps always
        // agree.
        val nowMs = currentTimeMillis()
        // Read per event so a changed device id or OAID flag shows up at once, unlike deviceName
        // and appVersion.
        val identity = deviceInfo.current()
        val event = SlsEvent(
            timestamp = slsIso8601(nowMs),
            level = level,
            event = type,
            appName = "vpn-booster",
            env = env,
            clientIp = clientIp,
            uuid = identity.deviceId,
            oaid = identity.isOaid.toString(),
            profile = profileName,
            xrayServer = xrayServer,
            xrayHostname = xrayHostname,
            message = message,
            code = code,
            durationMs = durationMs,
            exception = exception,
            device = deviceName,
            os = os,
            appVersion = appVersion,
            merchant = merchantConfigStore.current().account,
            protocol = protocol,
            dnsDiagnostics = dnsDiagnostics,
        )
        // Only the first 80 characters reach the debug log, while the event itself keeps the full
        // message.
        val summary = message.take(80)
        DebugLogger.log(tag = "SLS", message = "$type/$level $code $summary")
        // The result is not checked, so if the channel is closed the event is dropped without
        // notice.
        queue.trySend(Pending(event, nowMs))
    }

    /**
     * Carries the raw millis behind the ISO timestamp so the sender gets a numeric time without
     * parsing the string back.
     */
    private data class Pending(val event: SlsEvent, val epochMillis: Long)
}
