/*
 * Builds a readable device name from the Build manufacturer and model fields.
 */
package com.k70369.vpn.data.remote

import android.os.Build

/**
 * Android：組合【製造商＋機型】人類可讀裝置名稱。
 *
 * - 機型已以製造商名稱開頭時，不重複前綴
 * - 機型為空時 → "Android"（降級，避免空字串）
 */
object PlatformDeviceInfo {
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER?.trim().orEmpty()
        val model = Build.MODEL?.trim().orEmpty()

        if (model.isBlank()) return "Android"
        // With a blank manufacturer, or a model that already starts with it (e.g. "Samsung",
        // "samsung SM-X"), only the model is returned.
        if (manufacturer.isBlank() || model.startsWith(manufacturer, ignoreCase = true)) return model
        return "$manufacturer $model"
    }
}
