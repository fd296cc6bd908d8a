/*
 * Sealed set of app gate outcomes; only UpdateRequired carries data, its download URLs.
 */
package com.k70369.vpn.data.model

sealed interface AppGateState {
    data object None : AppGateState
    data object Maintenance : AppGateState
    data class UpdateRequired(val downloadUrls: List<String>) : AppGateState
}
