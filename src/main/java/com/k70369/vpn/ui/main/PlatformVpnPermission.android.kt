/*
 * Watches the VPN manager's events while this composable is shown and, when permission is
 * required, asks Android for VPN consent before retrying the connection.
 */
package com.k70369.vpn.ui.main

import android.net.VpnService
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import com.k70369.vpn.domain.VpnEvent
import com.k70369.vpn.domain.VpnManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@Composable
fun HandleVpnPermission(vpnManager: VpnManager) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The result code is ignored, so retryConnect runs after the consent screen closes whether or
    // not the user agreed.
    val permissionLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            scope.launch { vpnManager.retryConnect() }
        }
    // Keyed on Unit, the collector starts once per composition, and collectLatest cancels an
    // unfinished handler when a newer event arrives.
    LaunchedEffect(Unit) {
        vpnManager.events.collectLatest { event ->
            when (event) {
                is VpnEvent.PermissionRequired -> {
                    // prepare returns null when consent is already held, so the retry runs without
                    // a dialog.
                    val intent = VpnService.prepare(context)
                    if (intent != null) {
                        permissionLauncher.launch(intent)
                    } else {
                        vpnManager.retryConnect()
                    }
                }

                is VpnEvent.Error,
                is VpnEvent.SessionInvalid,
                is VpnEvent.Connected,
                is VpnEvent.Disconnected,
                is VpnEvent.Authenticated,
                is VpnEvent.Traffic -> Unit
            }
        }
    }
}
