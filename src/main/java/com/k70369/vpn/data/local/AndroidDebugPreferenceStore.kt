/*
 * Keeps one debug-UI visibility flag in its own private preferences file. The flag reads as hidden
 * until setDebugUiVisible is called, and apply() updates the in-memory value at once.
 */
package com.k70369.vpn.data.local

import android.content.Context

class AndroidDebugPreferenceStore(
    context: Context,
) : DebugPreferenceStore {
    private val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    override fun isDebugUiVisible(): Boolean = prefs.getBoolean(KEY_SHOW_DEBUG_UI, false)

    override fun setDebugUiVisible(visible: Boolean) {
        prefs.edit().putBoolean(KEY_SHOW_DEBUG_UI, visible).apply()
    }

    private companion object {
        const val PREF_FILE = "seldaren_debug"
        const val KEY_SHOW_DEBUG_UI = "show_debug_ui"
    }
}
