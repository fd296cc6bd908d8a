/*
 * Data-free serializable object that serves as the type-safe navigation route for the main screen.
 */
package com.k70369.vpn.ui.navigation

import kotlinx.serialization.Serializable

@Serializable
internal object MainRoute
