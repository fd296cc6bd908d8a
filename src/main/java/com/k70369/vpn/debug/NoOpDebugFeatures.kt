/*
 * Implements both debug interfaces with inert members: every composable entry draws nothing, the
 * visibility flow stays false, and the import-success flow never emits.
 */
package com.k70369.vpn.debug

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/** 空实现：调试栏不显示。 */
class NoOpDebugFeatures : DebugFeatureScreens, DebugServerImportEvents {
    override val showDebugUi: StateFlow<Boolean> = MutableStateFlow(false).asStateFlow()
    /**
     * Ignores the requested value, so showDebugUi keeps reporting false whatever is passed.
     */
    override fun setShowDebugUi(visible: Boolean) = Unit

    @Composable
    override fun DebugPanel(modifier: Modifier) = Unit

    @Composable
    override fun ImportProfileEntry() = Unit

    @Composable
    override fun MerchantPeekEntry() = Unit

    @Composable
    override fun ClearImportedProfilesEntry() = Unit

    @Composable
    override fun EnterSiteEntry(connected: Boolean) = Unit

    /**
     * The mutable flow is not kept anywhere, so nothing can emit and collectors suspend without
     * ever receiving a value.
     */
    override val onImportSucceeded: SharedFlow<Unit> =
        MutableSharedFlow<Unit>(extraBufferCapacity = 0).asSharedFlow()
}
