/*
 * Passes the Application to DeviceIdentifier.register, the same OAID library that
 * AndroidUserIdentityStore later calls getOAID on.
 */
package com.k70369.vpn.data.local

import android.app.Application
import com.github.gzuliyujiang.oaid.DeviceIdentifier

/** Registers the application with [com.github.gzuliyujiang.oaid.DeviceIdentifier]. */
object OaidInitializer {
    fun register(application: Application) {
        DeviceIdentifier.register(application)
    }
}
