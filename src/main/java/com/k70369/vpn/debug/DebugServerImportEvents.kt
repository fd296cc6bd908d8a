package com.k70369.vpn.debug

import kotlinx.coroutines.flow.SharedFlow

/** Tells the server list that the imported profiles changed (import or clear). */
interface DebugServerImportEvents {
    val onImportSucceeded: SharedFlow<Unit>
}
