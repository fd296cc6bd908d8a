/*
 * Renders a card of account details whose colors follow the connection state. AccountInfoCard
 * derives four animated colors from whether vpnState is CONNECTED and swaps blank inputs for
 * localized placeholders. It then passes each label and value pair to InfoRow, which lays them out
 * on one row. The protocol row appears only while connected with a selected server, and it shows
 * toK2ProtocolMask's output rather than the raw scheme label.
 */
package com.k70369.vpn.ui.main.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.k70369.vpn.data.model.VpnServer
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.ui.theme.DarkSlate
import com.k70369.vpn.ui.theme.LightBackground
import com.k70369.vpn.ui.theme.MediumSlate
import com.k70369.vpn.ui.theme.SurfaceLightGray

import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_info_label_account
import seldaren.vpnshared.generated.resources.cn_info_label_protocol
import seldaren.vpnshared.generated.resources.cn_info_label_user_id
import seldaren.vpnshared.generated.resources.cn_info_label_user_location
import seldaren.vpnshared.generated.resources.cn_info_value_empty
import seldaren.vpnshared.generated.resources.cn_info_value_no_server

import org.jetbrains.compose.resources.stringResource

@Composable
fun AccountInfoCard(
    account: String,
    userPublicIp: String,
    userId: String,
    selectedServer: VpnServer?,
    vpnState: VpnState,
    modifier: Modifier = Modifier
) {  
    // Only CONNECTED counts here. Every other state uses the light-surface palette, so all four
    // colors below switch together when this flips.
    val isConnected = vpnState == VpnState.CONNECTED
    // Each color animates toward its target over 500 ms, so the background, border, labels and
    // values fade in step instead of jumping.
    val cardBg by animateColorAsState(
        targetValue = if (isConnected) Color.White.copy(alpha = 0.10f) else SurfaceLightGray,
        animationSpec = tween(durationMillis = 500),
        label = "cardBg"
    )
    // The border is transparent when not connected, so the 1 dp outline drawn below is visible
    // only in the connected look.
    val cardBorder by animateColorAsState(
        targetValue = if (isConnected) Color.White.copy(alpha = 0.18f) else Color.Transparent,
        animationSpec = tween(durationMillis = 500),
        label = "cardBorder"
    )
    val labelColor by animateColorAsState(
        targetValue = if (isConnected) Color.White.copy(alpha = 0.7f) else MediumSlate,
        animationSpec = tween(durationMillis = 500),
        label = "labelColor"
    )
    val valueColor by animateColorAsState(
        targetValue = if (isConnected) LightBackground else DarkSlate,
        animationSpec = tween(durationMillis = 500),
        label = "valueColor"
    )
    // Both strings are read once so the fallbacks below and the user ID row share them.
    val emptyText = stringResource(Res.string.cn_info_value_empty)
    val noServerText = stringResource(Res.string.cn_info_value_no_server)
    // ifBlank also treats whitespace-only input as missing, so "  " shows the empty placeholder.
    val resolvedUserPublicIp = userPublicIp.ifBlank { emptyText }
    // A blank account falls back to the no-server text, not the empty text used for the IP and
    // user ID.
    val resolvedAccount = account.ifBlank { noServerText }

    // The clip and the border use the same 20 dp shape so the fill and outline share corners.
    // Padding comes last so it insets the content, not the border.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(cardBg)
            .border(1.dp, cardBorder, RoundedCornerShape(20.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start
    ) {
        InfoRow(
            label = stringResource(Res.string.cn_info_label_account),
            value = resolvedAccount,
            labelColor = labelColor,
            valueColor = valueColor
        )

        InfoRow(
            label = stringResource(Res.string.cn_info_label_user_location),
            value = resolvedUserPublicIp,
            labelColor = labelColor,
            valueColor = valueColor
        )

        // selectedServer is only dereferenced inside this check. A null server or a non-connected
        // state omits the row and leaves three rows.
        if (isConnected && selectedServer != null) {
            InfoRow(
                label = stringResource(Res.string.cn_info_label_protocol),
                value = toK2ProtocolMask(selectedServer.profile.schemeLabel),
                labelColor = labelColor,
                valueColor = valueColor,
                mono = true
            )
        }

        InfoRow(
            label = stringResource(Res.string.cn_info_label_user_id),
            value = userId.ifBlank { emptyText },
            labelColor = labelColor,
            valueColor = valueColor
        )
    }
}

// Shows the protocol as "K2" plus the uppercase initial of the scheme label.
private fun toK2ProtocolMask(schemeLabel: String): String {
    // Trimming first skips leading spaces, so " vless" gives 'V' and "K2V". An empty or all-space
    // label yields null and plain "K2".
    val schemeInitial = schemeLabel.trim().firstOrNull()?.uppercaseChar()
    return if (schemeInitial != null) "K2$schemeInitial" else "K2"
}

@Composable
private fun InfoRow(
    label: String,
    value: String,
    labelColor: Color,
    valueColor: Color,
    mono: Boolean = false
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = labelColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Normal
        )
        // weight(1f) gives the value all the width left after the label, and End alignment pushes
        // it to the right edge. The 16 dp start padding keeps it apart from the label.
        Text(
            text = value,
            modifier = Modifier
                .weight(1f)
                .padding(start = 16.dp),
            color = valueColor,
            fontSize = if (mono) 13.sp else 14.sp,
            fontWeight = FontWeight.SemiBold,
            fontFamily = if (mono) FontFamily.Monospace else FontFamily.Default,
            textAlign = TextAlign.End
        )
    }
}
