/*
 * Wraps the whole app in a Box and, based on the gate state collected from the injected
 * controller, draws a full-screen overlay above the content. The gate is rechecked whenever the
 * lifecycle reaches ON_START. The update overlay renders the updater's progress flow and starts or
 * retries the update with the state's download URLs. The maintenance overlay only offers an exit.
 * Both overlays hand system Back to the same exit lambda and share GateScaffold for their centered
 * title, message and action column.
 */
package com.k70369.vpn.ui.gate

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.k70369.vpn.data.model.AppGateState
import com.k70369.vpn.domain.AppGateController
import com.k70369.vpn.domain.AppUpdater
import com.k70369.vpn.domain.UpdateProgress
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.force_update_button
import seldaren.vpnshared.generated.resources.force_update_downloading
import seldaren.vpnshared.generated.resources.force_update_failed
import seldaren.vpnshared.generated.resources.force_update_message
import seldaren.vpnshared.generated.resources.force_update_retry
import seldaren.vpnshared.generated.resources.force_update_title
import seldaren.vpnshared.generated.resources.maintenance_exit
import seldaren.vpnshared.generated.resources.maintenance_message
import seldaren.vpnshared.generated.resources.maintenance_title
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.koinInject

/**
 * 관리자 제어 게이트 호스트.
 *
 * 전체 앱을 감싸 **최상위 오버레이**로:
 *  - ON_START(포그라운드 진입)마다 `AppGateController.check()`
 *  - none      → 콘텐츠 그대로
 *  - 업데이트 필요 → 진행 UI(대기/다운로드/설치/실패)
 *  - 점검 중  → 종료 버튼만 표시
 *
 * 차단(강제업데이트/점검)이면 하드웨어 Back은 앱 종료로 매핑한다.
 */
@Composable
fun AppGateHost(content: @Composable () -> Unit) {
    val controller: AppGateController = koinInject()
    // The updater is injected here, once, and passed down, so the overlay's progress display and
    // its start and retry buttons all use this one instance.
    val updater: AppUpdater = koinInject()
    // Every new state the controller emits recomposes this host, and the when below swaps the
    // overlay to match.
    val gate by controller.state.collectAsState()

    // 포그라운드 진입마다 재판정
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        controller.check()
    }

    Box(Modifier.fillMaxSize()) {
        // Content is composed first, so the overlays emitted after it in the Box are drawn on top.
        // It stays composed underneath while blocked.
        content()
        // Copying the delegated state into a local lets the UpdateRequired branch smart-cast g and
        // read downloadUrls. A delegated property cannot be smart-cast.
        when (val g = gate) {
            is AppGateState.UpdateRequired -> ForceUpdateOverlay(updater, g.downloadUrls)
            AppGateState.Maintenance -> MaintenanceOverlay()
            AppGateState.None -> Unit
        }
    }
}

@Composable
private fun ForceUpdateOverlay(updater: AppUpdater, urls: List<String>) {
    val exit = rememberAppExit()
    GateBackHandler { exit() } // 차단 중 시스템 뒤로가기 = 종료
    // Progress is read from the updater rather than the gate state, so leaving UpdateRequired does
    // not reset it. This overlay only decides what to show for each progress value.
    val progress by updater.progress.collectAsState()
    GateScaffold(
        title = stringResource(Res.string.force_update_title),
        message = stringResource(Res.string.force_update_message),
    ) {
        when (val p = progress) {
            is UpdateProgress.Downloading -> {
                // The lambda form supplies the fraction when the bar is drawn. Percent is clamped
                // first, so 45 gives 0.45, 130 gives 1.0 and -5 gives 0.
                LinearProgressIndicator(
                    progress = { p.percent.coerceIn(0, 100) / 100f },
                    modifier = Modifier.fillMaxWidth(),
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(Res.string.force_update_downloading, p.percent),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            UpdateProgress.Installing -> {
                CircularProgressIndicator()
            }
            is UpdateProgress.Failed -> {
                // A blank failure message, such as an empty or spaces-only string, falls back to
                // the localized generic failure text.
                Text(
                    p.message.ifBlank { stringResource(Res.string.force_update_failed) },
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
                Spacer(Modifier.height(12.dp))
                // Retry calls startUpdate with the same URL list as the initial button in Idle, so
                // both branches start the update the same way.
                Button(onClick = { updater.startUpdate(urls) }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(Res.string.force_update_retry))
                }
            }
            UpdateProgress.Idle -> {
                Button(onClick = { updater.startUpdate(urls) }, modifier = Modifier.fillMaxWidth()) {
                    Text(stringResource(Res.string.force_update_button))
                }
            }
        }
    }
}

@Composable
private fun MaintenanceOverlay() {
    val exit = rememberAppExit()
    GateBackHandler { exit() }
    // Unlike the update overlay, there is no state-dependent action here. The only way out is the
    // exit lambda, used both for Back and for the button.
    GateScaffold(
        title = stringResource(Res.string.maintenance_title),
        message = stringResource(Res.string.maintenance_message),
    ) {
        // 점검 중에는 종료 버튼만 둔다.
        OutlinedButton(
            onClick = exit,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(Res.string.maintenance_exit))
        }
    }
}

/** 게이트 화면 공용 골격 — 배경색으로 화면 전체를 채운다. */
@Composable
private fun GateScaffold(
    title: String,
    message: String,
    action: @Composable () -> Unit,
) {
    // The Surface fills the screen with the opaque background color, which hides the app content
    // behind the overlay.
    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                title,
                color = MaterialTheme.colorScheme.onBackground,
                style = MaterialTheme.typography.headlineSmall,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(16.dp))
            Text(
                message,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(32.dp))
            // The action column is fixed at 280dp, so buttons using fillMaxWidth inside it are
            // 280dp wide rather than the full padded screen width.
            Column(
                modifier = Modifier.width(280.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { action() }
        }
    }
}
