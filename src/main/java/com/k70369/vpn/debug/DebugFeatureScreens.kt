package com.k70369.vpn.debug

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.StateFlow

/**
 * The debug screens the main screen shows while [showDebugUi] is true: [RealDebugFeatures] in
 * debug builds, [NoOpDebugFeatures] otherwise.
 */
interface DebugFeatureScreens {
    val showDebugUi: StateFlow<Boolean>
    fun setShowDebugUi(visible: Boolean)

    @Composable
    fun DebugPanel(modifier: Modifier)

    @Composable
    fun ImportProfileEntry()

    @Composable
    fun MerchantPeekEntry()

    @Composable
    fun ClearImportedProfilesEntry()

    @Composable
    fun EnterSiteEntry(connected: Boolean)
}
