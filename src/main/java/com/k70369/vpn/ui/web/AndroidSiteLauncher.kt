package com.k70369.vpn.ui.web

import android.content.Context
import android.content.Intent
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.domain.VpnManager
import com.k70369.vpn.util.DebugLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Opens the site in [SiteWebViewActivity] (a new task, as [context] is the application) and closes
 * that page again whenever the VPN leaves CONNECTED, since the page loads only through the VPN's
 * local proxy.
 */
class AndroidSiteLauncher(
    private val context: Context,
    vpnManager: VpnManager,
    applicationScope: CoroutineScope,
) : SiteLauncher {

    init {
        applicationScope.launch {
            vpnManager.state
                .map { it == VpnState.CONNECTED }
                .distinctUntilChanged()
                // The first value is the state at start, not a change.
                .drop(1)
                .filter { connected -> !connected }
                .collect {
                    DebugLogger.log("EnterSite", "VPN left CONNECTED -> close site page")
                    context.sendBroadcast(
                        Intent(SiteWebViewActivity.ACTION_CLOSE).setPackage(context.packageName),
                    )
                }
        }
    }

    override fun open(data: SiteLaunchData) {
        DebugLogger.log("EnterSite", "open site ${data.url}")
        context.startActivity(SiteWebViewActivity.intent(context, data).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
