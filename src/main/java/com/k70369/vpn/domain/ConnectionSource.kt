/*
 * Turns a ConnectionInfo from the Worker into a VpnServer with the fixed id "primary" and reports
 * each outcome to SlsTelemetry. parse builds the profile from the XRay outbound JSON when it
 * imports, otherwise from the share link, and logs success or failure. applyConnection reuses
 * parse and, only on success, passes the server to ServerListController.setPrimaryServer. Parse
 * errors are returned inside the Result rather than thrown.
 */
package com.k70369.vpn.domain

import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.model.ConnectionInfo
import com.k70369.vpn.data.model.ImportError
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.VpnServer
import com.k70369.vpn.logging.NoOpSlsTelemetry
import com.k70369.vpn.logging.SlsLevel
import com.k70369.vpn.logging.SlsTelemetry

/**
 * 把 Worker 下发的 [ConnectionInfo] 应用到本地线路源以替换 PRIMARY。
 *
 * 客户端只做：
 *   1. 走 [ConfigImporter] 解析为 [TunnelProfile]（含原始 outbound JSON 优先）
 *   2. 替换 `tunnelProfiles` 中 id=PRIMARY 的条目
 *
 * 解析成功的同一个 VpnServer 也会交给 [SlsTelemetry]。
 */
class ConnectionSource(
    private val configImporter: ConfigImporter,
    private val serverListController: ServerListController,
    private val sls: SlsTelemetry = NoOpSlsTelemetry,
) {
    /** 仅解析并返回 [VpnServer]，不写入 `tunnelProfiles`；与 [applyConnection] 共用解析路径。 */
    fun parse(info: ConnectionInfo, fromRemote: Boolean = true): Result<VpnServer> {
        // runCatching turns any exception from parseProfile, including the getOrThrow below, into
        // a failed Result; the onSuccess and onFailure handlers only log, and the Result is
        // returned unchanged.
        return runCatching {
            val profile = parseProfile(info)
            VpnServer(
                id = PRIMARY_ID,
                name = info.nodeName.ifBlank { profile.displayName },
                protocolLabel = info.protocol,
                profile = profile,
            )
        }.onSuccess { server ->
            sls.updateProfile(server, inboundTag = info.inboundTag)
            if (fromRemote) {
                sls.getProfile(SlsLevel.INFO, "取得线路配置", "SUCCESS")
            } else {
                sls.getProfile(SlsLevel.INFO, "本地恢复线路配置", "RESTORED_FROM_STORE")
            }
        }.onFailure { e ->
            sls.getProfile(
                level = SlsLevel.ERROR,
                message = e.message ?: "解析线路配置失败",
                errorCode = importErrorLabel(e),
                exception = e.stackTraceToString().take(MAX_EXCEPTION_LEN),
            )
        }
    }

    /**
     * 解析 [info] 并写入 `tunnelProfiles[PRIMARY_ID]`。
     *
     * @param fromRemote true = 本次由远端拉取写入；false = 本地恢复。
     */
    fun applyConnection(info: ConnectionInfo, fromRemote: Boolean = true): Result<VpnServer> {
        return parse(info, fromRemote).also { result ->
            result.onSuccess { serverListController.setPrimaryServer(it) }
        }
    }

    private fun parseProfile(info: ConnectionInfo): TunnelProfile.XRayProfile {
        // 优先用 xrayOutboundJson；解析失败时回退到 shareLink。
        val xrayJson = info.xrayOutboundJson
        if (!xrayJson.isNullOrBlank()) {
            configImporter.importXrayOutbound(
                raw = xrayJson,
                displayName = info.nodeName,
                fallbackShareLink = info.shareLink,
            ).getOrNull()?.let { return it }
        }
        return configImporter.importShareLink(info.shareLink, info.nodeName).getOrThrow()
    }

    /**
     * Known ImportError types get fixed labels; any other error uses its class name, or
     * "Exception" when the class has no simple name, as with anonymous classes.
     */
    private fun importErrorLabel(e: Throwable): String = when (e) {
        is ImportError.InvalidFormat -> "InvalidFormat"
        is ImportError.UnsupportedInRegion -> "UnsupportedInRegion"
        else -> e::class.simpleName ?: "Exception"
    }

    companion object {
        const val PRIMARY_ID = "primary"
        private const val MAX_EXCEPTION_LEN = 2000
    }
}
