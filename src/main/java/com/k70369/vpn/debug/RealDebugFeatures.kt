/*
 * Provides the debug screens. Composable entries import a profile, show the stored merchant
 * credentials and the whitelist cache, clear imported profiles, and resolve and open the merchant
 * site by hand. Whether the debug UI shows is a StateFlow that combines a saved preference with
 * the debug build flag, so release builds always read false. The import path runs from the
 * dialog's submit through handleImport to the protocol's ConfigImporter method, then appends to
 * ImportedProfileStore and emits on onImportSucceeded. Clearing profiles emits on the same flow,
 * so collectors reload the profile list after either change.
 */
package com.k70369.vpn.debug

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.local.DebugPreferenceStore
import com.k70369.vpn.data.local.ImportedProfileStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.WhitelistCacheStore
import com.k70369.vpn.data.model.ImportError
import com.k70369.vpn.data.model.ImportedProfileBlob
import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.model.VpnProtocol
import com.k70369.vpn.ui.debug.ImportProfileDialog
import com.k70369.vpn.ui.web.SiteLauncher
import com.k70369.vpn.util.currentTimeMillis
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.debug_enter_site_button
import seldaren.vpnshared.generated.resources.debug_enter_site_merchant_missing
import seldaren.vpnshared.generated.resources.debug_enter_site_not_connected
import seldaren.vpnshared.generated.resources.debug_enter_site_resolve_failed
import seldaren.vpnshared.generated.resources.debug_merchant_peek_account
import seldaren.vpnshared.generated.resources.debug_merchant_peek_collected_at
import seldaren.vpnshared.generated.resources.debug_merchant_peek_domains
import seldaren.vpnshared.generated.resources.debug_merchant_peek_ipv4
import seldaren.vpnshared.generated.resources.debug_merchant_peek_ipv6
import seldaren.vpnshared.generated.resources.debug_merchant_peek_ken_port
import seldaren.vpnshared.generated.resources.debug_merchant_peek_key_length
import seldaren.vpnshared.generated.resources.debug_merchant_peek_main_port
import seldaren.vpnshared.generated.resources.debug_merchant_peek_whitelist_cache
import seldaren.vpnshared.generated.resources.import_dialog_error_invalid
import seldaren.vpnshared.generated.resources.import_unsupported_in_region
import seldaren.vpnshared.generated.resources.settings_dialog_account_empty
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * Real implementations of the debug/import features. The debug UI is only
 * shown when [AppBuildConfig.isDebug] is set.
 */
class RealDebugFeatures(
    private val merchantConfigStore: MerchantConfigStore,
    private val importedProfileStore: ImportedProfileStore,
    private val whitelistCacheStore: WhitelistCacheStore,
    private val debugPreferenceStore: DebugPreferenceStore,
    private val region: Region,
    private val configImporter: ConfigImporter,
    internal val merchantSiteResolver: MerchantSiteResolver,
    internal val siteLauncher: SiteLauncher,
) : DebugFeatureScreens, DebugServerImportEvents {

    /**
     * With replay 0, a collector that subscribes later never sees earlier signals. One buffer slot
     * with DROP_OLDEST means tryEmit never fails for lack of room, and signals a slow collector
     * has not taken yet collapse into one.
     */
    private val _onImportSucceeded = MutableSharedFlow<Unit>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    override val onImportSucceeded: SharedFlow<Unit> = _onImportSucceeded.asSharedFlow()

    /**
     * The saved preference is read once, at construction. After that, only setShowDebugUi changes
     * the value.
     */
    private val _showDebugUi = MutableStateFlow(
        effectiveDebugVisible(debugPreferenceStore.isDebugUiVisible()),
    )
    override val showDebugUi: StateFlow<Boolean> = _showDebugUi.asStateFlow()

    /**
     * The choice is saved only in debug builds. In a release build nothing is written and the flow
     * is set to false whatever is passed.
     */
    override fun setShowDebugUi(visible: Boolean) {
        if (AppBuildConfig.isDebug) {
            debugPreferenceStore.setDebugUiVisible(visible)
        }
        _showDebugUi.value = effectiveDebugVisible(visible)
    }

    /**
     * For example, isDebug false and saved true gives false, and isDebug true and saved true gives
     * true.
     */
    private fun effectiveDebugVisible(saved: Boolean): Boolean =
        AppBuildConfig.isDebug && saved

    /**
     * Delegates to the shared debug panel UI.
     */
    @Composable
    override fun DebugPanel(modifier: Modifier) = com.k70369.vpn.ui.debug.DebugPanel(modifier = modifier)

    /**
     * The "import profile" action button + the dialog it triggers. The dialog
     * lists only the protocols `region` actually supports.
     */
    @Composable
    override fun ImportProfileEntry() {
        // dialogOpen uses rememberSaveable and survives recreation, but importError uses plain
        // remember. A dialog restored after recreation reopens with no error text.
        var dialogOpen by rememberSaveable { mutableStateOf(false) }
        // Non-null while the last import attempt failed; surfaced inline in the dialog.
        var importError by remember { mutableStateOf<ImportError?>(null) }
        // The list is recomputed only when region changes. The same filtered list limits what the
        // dialog offers, so an unsupported protocol cannot be chosen.
        val supportedProtocols = remember(region) { VpnProtocol.entries.filter { region.supports(it) } }

        OutlinedButton(
            onClick = { dialogOpen = true },
            modifier = Modifier.fillMaxWidth(),
        ) { DebugImportButtonLabel() }

        // The dialog is composed only when the region supports at least one protocol.
        if (dialogOpen && supportedProtocols.isNotEmpty()) {
            // Each ImportError maps to a localized message, and null means no error text.
            val errMsg = when (importError) {
                ImportError.InvalidFormat -> stringResource(Res.string.import_dialog_error_invalid)
                is ImportError.UnsupportedInRegion -> stringResource(Res.string.import_unsupported_in_region)
                null -> null
            }
            // onSubmit runs handleImport at once on the composition's thread. Its result decides
            // whether the dialog closes or stays open with an error.
            ImportProfileDialog(
                protocols = supportedProtocols,
                errorText = errMsg,
                onDismiss = {
                    dialogOpen = false
                    importError = null
                },
                onSubmit = { protocol, raw, name ->
                    val err = handleImport(protocol, raw, name)
                    if (err == null) {
                        // On success both values are reset, so reopening starts with a clean
                        // dialog.
                        dialogOpen = false
                        importError = null
                    } else {
                        // On failure the dialog stays open, so the user can correct the input and
                        // submit again.
                        importError = err
                    }
                },
            )
        }
    }

    /**
     * Merchant peek — show the currently-stored merchant credentials (with
     * key redacted by default) and the most recent whitelist cache snapshot.
     */
    @Composable
    override fun MerchantPeekEntry() {
        // Both flags use rememberSaveable, so an open dialog and a revealed key survive
        // recreation.
        var dialogOpen by rememberSaveable { mutableStateOf(false) }
        // The button's onClick sets this back to false on every open, so the key always starts
        // masked.
        var revealKey by rememberSaveable { mutableStateOf(false) }

        OutlinedButton(
            onClick = {
                dialogOpen = true
                revealKey = false
            },
            modifier = Modifier.fillMaxWidth(),
        ) { DebugMerchantPeekButtonLabel() }

        if (dialogOpen) {
            // Re-read while the dialog is open so values reflect the current stores.
            val merchant = merchantConfigStore.current().takeIf { it.isConfigured }
            // When no snapshot exists, cached is null, so every count falls back to 0 and the
            // collection time falls back to the placeholder.
            val cached = whitelistCacheStore.getLast()
            // The placeholder is resolved once and reused for every missing value below.
            val emptyPlaceholder = stringResource(Res.string.settings_dialog_account_empty)
            // The cases are checked in order. A missing or empty key gives the placeholder. A
            // revealed key gives the full text. Otherwise maskKey applies, so a 12-character key
            // "abcd1234wxyz" shows as "abcd****wxyz".
            val keyDisplay = when {
                merchant?.key.isNullOrEmpty() -> emptyPlaceholder
                revealKey -> merchant?.key.orEmpty()
                else -> maskKey(merchant?.key.orEmpty())
            }
            AlertDialog(
                onDismissRequest = { dialogOpen = false },
                confirmButton = {
                    TextButton(onClick = { dialogOpen = false }) { DebugMerchantPeekConfirmLabel() }
                },
                title = { DebugMerchantPeekTitle() },
                text = {
                    Column {
                        // Each row falls back to the placeholder when merchant is null, so the
                        // layout is the same whether or not a merchant is configured.
                        Text(stringResource(Res.string.debug_merchant_peek_account, merchant?.account ?: emptyPlaceholder))
                        Text(stringResource(Res.string.debug_merchant_peek_ken_port, merchant?.kenPort?.toString() ?: emptyPlaceholder))
                        Text(stringResource(Res.string.debug_merchant_peek_main_port, merchant?.mainPort?.toString() ?: emptyPlaceholder))
                        Spacer(Modifier.height(8.dp))
                        // The length is shown even while the key is masked, and it is 0 when there
                        // is no merchant or no key.
                        Text(stringResource(Res.string.debug_merchant_peek_key_length, merchant?.key?.length ?: 0))
                        Text(keyDisplay, style = MaterialTheme.typography.bodySmall)
                        Spacer(Modifier.height(8.dp))
                        Text(stringResource(Res.string.debug_merchant_peek_whitelist_cache))
                        // Only the sizes of the domain, IPv4 and IPv6 lists are shown, not their
                        // contents.
                        Text(stringResource(Res.string.debug_merchant_peek_domains, cached?.domains?.size ?: 0))
                        Text(stringResource(Res.string.debug_merchant_peek_ipv4, cached?.ipv4?.size ?: 0))
                        Text(stringResource(Res.string.debug_merchant_peek_ipv6, cached?.ipv6?.size ?: 0))
                        Text(stringResource(Res.string.debug_merchant_peek_collected_at, cached?.collectedAt?.toString() ?: emptyPlaceholder))
                        // The reveal button appears only while the key is masked and there is a
                        // key to reveal. After one tap it stays hidden until the dialog is opened
                        // again.
                        if (!revealKey && !merchant?.key.isNullOrEmpty()) {
                            Spacer(Modifier.height(8.dp))
                            TextButton(onClick = { revealKey = true }) { DebugMerchantPeekRevealLabel() }
                        }
                    }
                },
            )
        }
    }

    /**
     * Clear all imported profiles from [ImportedProfileStore]. This only
     * removes the persisted user imports (those added via "import profile").
     */
    @Composable
    override fun ClearImportedProfilesEntry() {
        var dialogOpen by rememberSaveable { mutableStateOf(false) }
        OutlinedButton(
            onClick = { dialogOpen = true },
            modifier = Modifier.fillMaxWidth(),
        ) { DebugClearProfilesButtonLabel() }
        if (dialogOpen) {
            // Confirm writes an empty list, replacing every imported profile. It then emits on
            // onImportSucceeded, so collectors reload as they do after an import.
            AlertDialog(
                onDismissRequest = { dialogOpen = false },
                confirmButton = {
                    TextButton(onClick = {
                        importedProfileStore.saveImported(emptyList())
                        _onImportSucceeded.tryEmit(Unit)
                        dialogOpen = false
                    }) { DebugClearProfilesConfirmLabel() }
                },
                dismissButton = {
                    TextButton(onClick = { dialogOpen = false }) { DebugClearProfilesDismissLabel() }
                },
                title = { DebugClearProfilesTitle() },
                text = { DebugClearProfilesText() },
            )
        }
    }

    /**
     * Manual "Enter site" — debug-only button that resolves the merchant site
     * and opens it. Enabled only when [connected] and no request is running.
     */
    @Composable
    override fun EnterSiteEntry(connected: Boolean) {
        // This scope is tied to the composition. If the entry leaves composition, the running
        // request is cancelled.
        val scope = rememberCoroutineScope()
        // Plain states as well, because resolveSiteLaunch sets them.
        val loadingState = remember { mutableStateOf(false) }
        // The delegated var and loadingState are the same MutableState. Writes made here and
        // writes made by resolveSiteLaunch both trigger recomposition.
        var loading by loadingState
        val errorState = remember { mutableStateOf<String?>(null) }
        var errorMsg by errorState
        // The messages are resolved during composition because stringResource is composable and
        // cannot be called inside the coroutine. They are then passed in as plain strings.
        val merchantMissingMsg = stringResource(Res.string.debug_enter_site_merchant_missing)
        val resolveFailedMsg = stringResource(Res.string.debug_enter_site_resolve_failed)
        // When connected, the button is drawn in white, and its border is white at 0.7 alpha. When
        // disconnected, the theme primary is used, with its border at 0.5 alpha.
        val buttonColor = if (connected) {
            androidx.compose.ui.graphics.Color.White
        } else {
            MaterialTheme.colorScheme.primary
        }
        OutlinedButton(
            onClick = {
                if (!loading) {
                    // A message left from an earlier attempt is cleared before the new request
                    // starts.
                    errorMsg = null
                    loading = true
                    scope.launch {
                        try {
                            // resolveSiteLaunch receives this instance, both messages and both
                            // states, so it can set the loading and error values itself.
                            resolveSiteLaunch(this@RealDebugFeatures, merchantMissingMsg, resolveFailedMsg, loadingState, errorState)
                        } catch (_: Exception) {
                            // Any exception thrown out of resolveSiteLaunch is shown as the
                            // generic resolve-failed message.
                            errorMsg = resolveFailedMsg
                        } finally {
                            // Reset in finally so the button is enabled again after success, a
                            // failed result or any exception.
                            loading = false
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = connected && !loading,
            colors = androidx.compose.material3.ButtonDefaults.outlinedButtonColors(
                contentColor = buttonColor,
            ),
            border = androidx.compose.foundation.BorderStroke(
                width = 1.dp,
                color = buttonColor.copy(alpha = if (connected) 0.7f else 0.5f),
            ),
        ) {
            // While loading, a small spinner in the button color replaces the label, and the
            // button stays the same width.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = buttonColor,
                )
            } else {
                Text(stringResource(Res.string.debug_enter_site_button))
            }
        }
        // The hint explains why the button is disabled when there is no connection.
        if (!connected) {
            Text(
                text = stringResource(Res.string.debug_enter_site_not_connected),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The error text is white on the connected background and uses the theme error color
        // otherwise, matching the button.
        errorMsg?.let {
            Text(
                text = it,
                color = if (connected) androidx.compose.ui.graphics.Color.White else MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }

    /**
     * Show first 4 + last 4 chars of [key] so the user can verify the saved
     * value without showing the whole secret. Keys shorter than 8 chars are
     * fully masked.
     */
    private fun maskKey(key: String): String {
        // A short key is replaced by stars, with at least four of them. For example, "abc" gives
        // "****" and "abcdefg" gives "*******", so no characters are exposed. Keys of 8 or more
        // characters keep their first and last 4, separated by a fixed "****" whatever the middle
        // length.
        if (key.length < 8) return "*".repeat(key.length.coerceAtLeast(4))
        return key.take(4) + "****" + key.takeLast(4)
    }

    /**
     * Parse [raw] under [protocol] + persist as an [ImportedProfileBlob].
     * Returns `null` on success (caller dismisses dialog), or an
     * [ImportError] the dialog can surface as inline text: `UnsupportedInRegion`
     * when the importer reports it, `InvalidFormat` for any other failure.
     */
    private fun handleImport(protocol: VpnProtocol, raw: String, displayName: String): ImportError? {
        // The name is trimmed before parsing, so the parsed profile and the stored blob use the
        // same trimmed name.
        val finalName = displayName.trim()
        // The when covers every VpnProtocol entry. Adding a protocol makes this a compile error
        // until it is handled here.
        val result = when (protocol) {
            VpnProtocol.WIREGUARD -> configImporter.importWireGuard(raw, finalName)
            VpnProtocol.OUTLINE -> configImporter.importOutline(raw, finalName)
            VpnProtocol.XRAY -> configImporter.importXRay(raw, finalName)
        }
        // Only the failure case is examined here. The Result's exception decides which ImportError
        // is returned.
        val err = result.exceptionOrNull()
        if (err != null) {
            // UnsupportedInRegion is passed through as is, and any other exception becomes
            // InvalidFormat.
            return if (err is ImportError.UnsupportedInRegion) err else ImportError.InvalidFormat
        }
        // getOrThrow cannot throw here because the failure case has already returned.
        val profile = result.getOrThrow()
        // The blob keeps the original raw text rather than the parsed profile, and takes only the
        // id and display name from the parse. The profile can be parsed again from rawText later.
        val blob = ImportedProfileBlob(
            id = profile.id,
            displayName = profile.displayName,
            protocol = protocol,
            rawText = raw,
            createdAt = currentTimeMillis(),
        )
        // The current list is read, the new blob appended, and the whole list saved back. No check
        // is made for an existing id, so importing the same text twice stores two entries.
        importedProfileStore.saveImported(importedProfileStore.getImported() + blob)
        // The emit happens only after the save, so a collector that reloads on this signal sees
        // the new profile.
        _onImportSucceeded.tryEmit(Unit)
        return null
    }
}
