/*
 * Composable labels for the debug entries, each a Text showing one string resource and holding no
 * state. Two of them reuse strings meant for other places: the clear-profiles title uses the clear
 * button's text, and its dismiss label uses the import dialog's cancel text.
 */
package com.k70369.vpn.debug

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.debug_clear_imported_button
import seldaren.vpnshared.generated.resources.debug_clear_imported_confirm
import seldaren.vpnshared.generated.resources.debug_import_profile_button
import seldaren.vpnshared.generated.resources.debug_merchant_peek_button
import seldaren.vpnshared.generated.resources.debug_merchant_peek_close
import seldaren.vpnshared.generated.resources.debug_merchant_peek_dialog_title
import seldaren.vpnshared.generated.resources.debug_merchant_peek_show_full_key
import seldaren.vpnshared.generated.resources.debug_panel_clear
import seldaren.vpnshared.generated.resources.import_dialog_cancel
import org.jetbrains.compose.resources.stringResource

// Labels of the debug entries in RealDebugFeatures.

@Composable
internal fun DebugImportButtonLabel() = Text(stringResource(Res.string.debug_import_profile_button))

@Composable
internal fun DebugMerchantPeekButtonLabel() = Text(stringResource(Res.string.debug_merchant_peek_button))

@Composable
internal fun DebugMerchantPeekTitle() = Text(stringResource(Res.string.debug_merchant_peek_dialog_title))

@Composable
internal fun DebugMerchantPeekConfirmLabel() = Text(stringResource(Res.string.debug_merchant_peek_close))

@Composable
internal fun DebugMerchantPeekRevealLabel() = Text(stringResource(Res.string.debug_merchant_peek_show_full_key))

@Composable
internal fun DebugClearProfilesButtonLabel() = Text(stringResource(Res.string.debug_clear_imported_button))

/**
 * Same resource as DebugClearProfilesButtonLabel, so the dialog title and the button show the same
 * words.
 */
@Composable
internal fun DebugClearProfilesTitle() = Text(stringResource(Res.string.debug_clear_imported_button))

@Composable
internal fun DebugClearProfilesText() = Text(stringResource(Res.string.debug_clear_imported_confirm))

@Composable
internal fun DebugClearProfilesConfirmLabel() = Text(stringResource(Res.string.debug_panel_clear))

/**
 * Reuses the import dialog's cancel string instead of a debug-specific one.
 */
@Composable
internal fun DebugClearProfilesDismissLabel() = Text(stringResource(Res.string.import_dialog_cancel))
