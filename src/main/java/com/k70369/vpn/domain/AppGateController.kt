/*
 * Decides whether the app must be blocked for a required update or for maintenance, and publishes
 * that as a state flow. check launches a coroutine on the injected scope that fetches the config,
 * derives a gate with decideAppGate and passes it to applyDecision. applyDecision filters it
 * through nextGateState under the mutex, then writes state and calls the callback when a gate
 * rises. Fetch failures are logged and leave state unchanged. UpdateRequired is terminal: check
 * stops fetching and nextGateState rejects every later transition.
 */
package com.k70369.vpn.domain

import com.k70369.vpn.data.model.AppGateState
import com.k70369.vpn.data.remote.ApiService
import com.k70369.vpn.data.remote.dto.AppConfigDto
import com.k70369.vpn.util.DebugLogger
import com.k70369.vpn.util.isUpdateRequired
import com.k70369.vpn.util.safeRunCatching
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 应用闸门控制器：基于 app-config 决策版本更新 / 维护闸门 [AppGateState]。
 *
 * 持有闸门状态 [state] 与决策入口 [check]。
 *
 * 跨域通过函数注入：当闸门拉起时调用 [onGateRaised]。
 *
 * 决策（[isUpdateRequired] 判定版本过低 → UpdateRequired；
 * 否则 maintenance → Maintenance；否则 None）。
 *
 * 并发：[applyDecision] 在 [gateMutex] 内完成状态读写与 onGateRaised 调用。
 */
class AppGateController(
    private val apiService: ApiService,
    private val currentVersion: String,
    private val isIos: Boolean,
    private val applicationScope: CoroutineScope,
    private val onGateRaised: suspend () -> Unit,
) {
    private val _state = MutableStateFlow<AppGateState>(AppGateState.None)
    val state: StateFlow<AppGateState> = _state.asStateFlow()

    /** 守住 gate 决策竞态：所有读-写 _state + onGateRaised() 都包在锁内。 */
    private val gateMutex = Mutex()

    fun check() {
        // Lock-free fast path only; a race that sets UpdateRequired after this read is still
        // caught by nextGateState inside the lock.
        if (_state.value is AppGateState.UpdateRequired) return
        applicationScope.launch {
            safeRunCatching { apiService.getAppConfig() }
                .onFailure { DebugLogger.log(TAG, "app-config 检查失败（保持现状）: ${it.message}") }
                .getOrNull()
                ?.let { cfg ->
                    val newer = if (isIos) cfg.iosVersion else cfg.androidVersion
                    val decided = decideAppGate(cfg, currentVersion, isIos)
                    DebugLogger.log(TAG, "check: cur=$currentVersion latest=$newer maintenance=${cfg.maintenance} → ${decided.label()}")
                    applyDecision(decided)
                }
        }
    }

    /** 在锁内写 `_state` + 抬闸时调用 onGateRaised。 */
    private suspend fun applyDecision(decided: AppGateState) {
        gateMutex.withLock {
            // For example, prev Maintenance with decided None yields None, which lowers the gate;
            // prev None with decided None yields null, so nothing is written.
            val next = nextGateState(_state.value, decided) ?: return@withLock
            _state.value = next
            if (next == AppGateState.None) {
                DebugLogger.log(TAG, "维护结束 → 降下闸门，恢复核心功能")
            } else {
                DebugLogger.log(TAG, "闸门升起=${next.label()} → 断 VPN + 阻断核心功能")
                // A failing callback is only logged, so the new state stays written.
                safeRunCatching { onGateRaised() }
                    .onFailure { DebugLogger.log(TAG, "onGateRaised 失败: ${it.message}") }
            }
        }
    }

    private fun AppGateState.label(): String = when (this) {
        AppGateState.None -> "None"
        is AppGateState.UpdateRequired -> "UpdateRequired"
        AppGateState.Maintenance -> "Maintenance"
    }

    companion object {
        private const val TAG = "AppGate"
    }
}

/**
 * 由 app-config 推 [AppGateState]。纯函数、无副作用；更新优先于维护。
 * 版本比较委托 [isUpdateRequired]。
 */
fun decideAppGate(cfg: AppConfigDto, currentVersion: String, isIos: Boolean): AppGateState {
    val newerVersion = if (isIos) cfg.iosVersion else cfg.androidVersion
    // The platform's URLs are carried only into UpdateRequired.
    val urls = if (isIos) cfg.iosDownloadUrls else cfg.androidDownloadUrls
    return when {
        isUpdateRequired(currentVersion, newerVersion) -> AppGateState.UpdateRequired(urls)
        cfg.maintenance -> AppGateState.Maintenance
        else -> AppGateState.None
    }
}

/**
 * 闸门状态切换守卫。返回 `null` 表示状态不变（[prev] 已是 UpdateRequired、[next] 与 [prev] 相同，
 * 或非维护状态下收到 [AppGateState.None]）；非 null 表示应写入 `_state`。纯函数无副作用。
 */
fun nextGateState(prev: AppGateState, next: AppGateState): AppGateState? {
    val updateRequired = prev is AppGateState.UpdateRequired
    return when {
        updateRequired -> null
        next == AppGateState.None && prev == AppGateState.Maintenance -> AppGateState.None
        // For example, prev Maintenance with next Maintenance yields null; prev None with next
        // Maintenance yields Maintenance; prev Maintenance with next UpdateRequired yields
        // UpdateRequired.
        next == AppGateState.None || next == prev -> null
        else -> next
    }
}
