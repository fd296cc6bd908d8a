/*
 * Implements SiteLauncher with an open that ignores its data.
 */
package com.k70369.vpn.ui.web

class NoOpSiteLauncher : SiteLauncher {
    override fun open(data: SiteLaunchData) = Unit
}
