/*
 * Shows a dialog where the user picks a VPN protocol tab, pastes that protocol's raw config text
 * and optionally gives it a display name. ImportProfileDialog holds the tab index, pasted text and
 * name as local Compose state. It maps the selected protocol to string resources through the
 * tabLabel and placeholder extensions. It passes the text fields to the stateless PasteSection.
 * Submitting hands the selected protocol, the raw text and the name to the caller, which also
 * supplies any error message to show.
 */
package com.k70369.vpn.ui.debug

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.k70369.vpn.data.model.VpnProtocol
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.import_dialog_submit
import seldaren.vpnshared.generated.resources.import_dialog_cancel
import seldaren.vpnshared.generated.resources.import_dialog_display_name
import seldaren.vpnshared.generated.resources.import_dialog_placeholder_outline
import seldaren.vpnshared.generated.resources.import_dialog_placeholder_wg
import seldaren.vpnshared.generated.resources.import_dialog_placeholder_xray
import seldaren.vpnshared.generated.resources.import_dialog_tab_outline
import seldaren.vpnshared.generated.resources.import_dialog_tab_wg
import seldaren.vpnshared.generated.resources.import_dialog_tab_xray
import seldaren.vpnshared.generated.resources.import_dialog_title
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.stringResource

/**
 * Tabbed paste dialog with one tab per protocol. The user picks a tab, pastes an encoded
 * config, optionally names it, and submits. Validation and persistence are left to
 * [onSubmit] — this dialog only collects raw text.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImportProfileDialog(
    protocols: List<VpnProtocol>,
    errorText: String?,
    onDismiss: () -> Unit,
    onSubmit: (protocol: VpnProtocol, raw: String, name: String) -> Unit,
) {
    // These three values are remembered across recompositions and are shared by all tabs, so
    // pasted text and name stay when the user switches protocol.
    var tabIndex by remember { mutableIntStateOf(0) }
    var raw by remember { mutableStateOf("") }
    var name by remember { mutableStateOf("") }
    // Clamps the stored index to the current list, so 3 protocols and a tabIndex of 4 give 2. The
    // protocols list must not be empty: lastIndex would be -1, and coerceIn rejects the empty
    // range 0..-1.
    val safeIndex = tabIndex.coerceIn(0, protocols.lastIndex)

    // Tapping outside and the cancel button both call onDismiss. Submit only calls onSubmit and
    // does not close the dialog, so the caller decides whether to close it or set errorText.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = { onSubmit(protocols[safeIndex], raw, name) }, enabled = raw.isNotBlank()) {
                Text(stringResource(Res.string.import_dialog_submit))
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(Res.string.import_dialog_cancel)) } },
        title = { Text(stringResource(Res.string.import_dialog_title)) },
        text = {
            Column(modifier = Modifier.fillMaxWidth()) {
                PrimaryTabRow(selectedTabIndex = safeIndex) {
                    // Tabs follow list order. Clicking one only changes tabIndex, and safeIndex
                    // picks up the new value on the next recomposition.
                    protocols.forEachIndexed { i, proto ->
                        Tab(
                            selected = safeIndex == i,
                            onClick = { tabIndex = i },
                            text = { Text(stringResource(proto.tabLabel())) },
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                // The raw field's label follows the selected protocol, so switching tabs changes
                // the hint but not the pasted content.
                PasteSection(
                    placeholder = protocols[safeIndex].placeholder(),
                    nameValue = name,
                    onNameChange = { name = it },
                    rawValue = raw,
                    onRawChange = { raw = it },
                    errorText = errorText,
                )
            }
        },
    )
}

/**
 * The when has a branch for each of the three enum values, so adding a VpnProtocol value requires
 * a new branch here.
 */
private fun VpnProtocol.tabLabel(): StringResource = when (this) {
    VpnProtocol.WIREGUARD -> Res.string.import_dialog_tab_wg
    VpnProtocol.OUTLINE -> Res.string.import_dialog_tab_outline
    VpnProtocol.XRAY -> Res.string.import_dialog_tab_xray
}

/**
 * Gives the label for the raw-text field, matched to each protocol the same way as tabLabel.
 */
private fun VpnProtocol.placeholder(): StringResource = when (this) {
    VpnProtocol.WIREGUARD -> Res.string.import_dialog_placeholder_wg
    VpnProtocol.OUTLINE -> Res.string.import_dialog_placeholder_outline
    VpnProtocol.XRAY -> Res.string.import_dialog_placeholder_xray
}

/**
 * Stateless: every value and change goes through parameters. Its children are placed into the
 * caller's Column.
 */
@Composable
private fun PasteSection(
    placeholder: StringResource,
    nameValue: String,
    onNameChange: (String) -> Unit,
    rawValue: String,
    onRawChange: (String) -> Unit,
    errorText: String?,
) {
    OutlinedTextField(
        value = nameValue,
        onValueChange = onNameChange,
        label = { Text(stringResource(Res.string.import_dialog_display_name)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )
    Spacer(Modifier.height(8.dp))
    // A fixed 180dp height leaves room for multi-line pasted configs, since this field is not
    // single-line.
    OutlinedTextField(
        value = rawValue,
        onValueChange = onRawChange,
        label = { Text(stringResource(placeholder)) },
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp),
    )
    // The error is shown only while the caller passes non-null text. Editing the fields does not
    // clear it here.
    if (errorText != null) {
        Spacer(Modifier.height(8.dp))
        Text(
            text = errorText,
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
