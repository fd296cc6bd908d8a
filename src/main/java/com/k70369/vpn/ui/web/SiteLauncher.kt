package com.k70369.vpn.ui.web

/** Opens the site described by [SiteLaunchData]. */
interface SiteLauncher {
    /**
     * Implementations choose how to open; NoOpSiteLauncher does nothing.
     */
    fun open(data: SiteLaunchData)
}
