/*
 * Shows the settings as a modal bottom sheet whose values and callbacks all come from the caller,
 * with only the sheet state remembered here. Swipe-down, scrim taps and back all go to onDismiss,
 * and the logout button only calls onLogout. The sheet lists the account and the app version as
 * label–value rows built by SettingsRow. Below them, a debug-only switch is followed by a divider
 * and a red outlined logout button.
 */
package com.k70369.vpn.ui.main

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.ui.theme.BluePrimary
import com.k70369.vpn.ui.theme.DarkSlate
import com.k70369.vpn.ui.theme.ErrorRed
import com.k70369.vpn.ui.theme.LightBackground
import com.k70369.vpn.ui.theme.MediumSlate
import com.k70369.vpn.ui.theme.SurfaceLightGray
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_settings_debug_toggle
import seldaren.vpnshared.generated.resources.settings_account_label
import seldaren.vpnshared.generated.resources.settings_app_version
import seldaren.vpnshared.generated.resources.settings_dialog_account_empty
import seldaren.vpnshared.generated.resources.settings_logout
import org.jetbrains.compose.resources.stringResource

/**
 * Settings sheet from the top-bar menu: current account, app version, the debug-UI toggle (debug
 * builds only) and log out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsBottomSheet(
    onDismiss: () -> Unit,
    account: String,
    showDebugUi: Boolean,
    onShowDebugUiChange: (Boolean) -> Unit,
    onLogout: () -> Unit,
) {
    // skipPartiallyExpanded makes the sheet open straight to full height with no half-expanded
    // stop.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = LightBackground,
    ) {
        // navigationBarsPadding keeps the logout button above the system navigation bar. spacedBy
        // adds 16dp between every child, so the divider and the logout button end up 16 + 4 + 16 =
        // 36dp apart around the 4dp spacer.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = 24.dp)
                .padding(bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // ifBlank also treats whitespace as empty, so an account of "  " shows the placeholder
            // string instead of blank space.
            SettingsRow(
                label = stringResource(Res.string.settings_account_label),
                value = account.ifBlank { stringResource(Res.string.settings_dialog_account_empty) },
            )
            // The version is shown exactly as AppBuildConfig.appVersion holds it.
            SettingsRow(
                label = stringResource(Res.string.settings_app_version),
                value = AppBuildConfig.appVersion,
            )
            // The debug row is composed only in debug builds. In release builds showDebugUi and
            // onShowDebugUiChange are never read.
            if (AppBuildConfig.isDebug) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(Res.string.cn_settings_debug_toggle),
                        modifier = Modifier.weight(1f),
                        color = DarkSlate,
                        fontSize = 15.sp,
                    )
                    // The switch is controlled by showDebugUi, so it moves only after the caller
                    // updates that value in response to onShowDebugUiChange.
                    Switch(
                        checked = showDebugUi,
                        onCheckedChange = onShowDebugUiChange,
                        colors = SwitchDefaults.colors(checkedTrackColor = BluePrimary),
                    )
                }
            }
            HorizontalDivider(color = SurfaceLightGray)
            Spacer(Modifier.height(4.dp))
            // The red outlined style marks logout as the destructive action. The button itself
            // only forwards to onLogout.
            OutlinedButton(
                onClick = onLogout,
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = ErrorRed),
            ) {
                Text(stringResource(Res.string.settings_logout), fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * A label–value line: the label keeps its natural width, and the value takes the remaining width
 * through weight(1f) and is right-aligned. A long value therefore wraps inside that space and
 * keeps its 16dp gap from the label.
 */
@Composable
private fun SettingsRow(label: String, value: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text = label, color = MediumSlate, fontSize = 15.sp)
        Text(
            text = value,
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            color = DarkSlate,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.End,
        )
    }
}
