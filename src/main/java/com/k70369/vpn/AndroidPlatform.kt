/*
 * Gives the Android platform name with the device's SDK level.
 */
package com.k70369.vpn

import android.os.Build

class AndroidPlatform : Platform {
    override val name: String = "Android ${Build.VERSION.SDK_INT}"
}
