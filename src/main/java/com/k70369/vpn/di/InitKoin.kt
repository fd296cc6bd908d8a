package com.k70369.vpn.di

import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

/**
 * Initializes Koin DI with the app, platform and flavor modules.
 *
 * @param extraConfig Optional config block applied before the modules are loaded.
 */
fun initKoin(
    extraConfig: (KoinApplication.() -> Unit)? = null,
) {
    // Koin allows one start per process; a second initKoin call throws.
    startKoin {
        // Runs first so its settings apply before modules load.
        extraConfig?.invoke(this)
        modules(appModule(), platformModule(), flavorVpnManagerModule)
    }
}
