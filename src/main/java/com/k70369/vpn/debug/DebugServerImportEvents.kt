package com.k70369.vpn.debug

import kotlinx.coroutines.flow.SharedFlow

/** Tells the server list that a debug profile import succeeded, so it reloads. */
interface DebugServerImportEvents {
    val onImportSucceeded: SharedFlow<Unit>
}
