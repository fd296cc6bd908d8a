/*
 * Reads and sets whether the debug UI is shown.
 */
package com.k70369.vpn.data.local

interface DebugPreferenceStore {
    fun isDebugUiVisible(): Boolean
    fun setDebugUiVisible(visible: Boolean)
}
