/*
 * Shows a tappable card with the current server's name, or a placeholder when none is chosen, and
 * opens a Material 3 dropdown of every server. A remembered expanded flag links the two parts: a
 * click on the row sets it, and picking an item or dismissing the menu clears it. The menu shows
 * only while the card is also enabled. Picking an item closes the menu before passing that server
 * to onServerSelected.
 */
package com.k70369.vpn.ui.main.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.k70369.vpn.data.model.VpnServer
import com.k70369.vpn.ui.theme.BluePrimary
import com.k70369.vpn.ui.theme.DarkSlate
import com.k70369.vpn.ui.theme.MediumSlate
import com.k70369.vpn.ui.theme.SurfaceLightGray
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_select_server
import seldaren.vpnshared.generated.resources.server_dropdown_arrow
import seldaren.vpnshared.generated.resources.server_dropdown_placeholder
import org.jetbrains.compose.resources.stringResource

/**
 * Card showing the selected server; a tap opens the list of [servers]. While [enabled] is false
 * the card is dimmed and does not open.
 */
@Composable
fun ServerDropdownCard(
    selectedServer: VpnServer?,
    servers: List<VpnServer>,
    enabled: Boolean,
    onServerSelected: (VpnServer) -> Unit,
    modifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    // Given to clickable as onClickLabel, so accessibility services announce the tap action with
    // this text.
    val selectLabel = stringResource(Res.string.cn_select_server)

    // The menu sits in the same Box as the row, so it is placed against the card's bounds.
    Box(modifier = modifier.fillMaxWidth()) {
        // Modifier order matters here: clip comes before background, so the gray fill takes the
        // rounded shape. Clickable comes before padding, so the padded edge can be tapped too.
        // Alpha 0.5 dims the whole content while the card is disabled.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(SurfaceLightGray)
                .clickable(enabled = enabled, onClickLabel = selectLabel) { expanded = true }
                .alpha(if (enabled) 1f else 0.5f)
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name all the width the arrow does not use, and a long name is
            // cut to one line with an ellipsis. With no selection, the placeholder is drawn in
            // MediumSlate instead of DarkSlate.
            Text(
                text = selectedServer?.name ?: stringResource(Res.string.server_dropdown_placeholder),
                modifier = Modifier.weight(1f),
                color = if (selectedServer != null) DarkSlate else MediumSlate,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The arrow has no click of its own; a tap on it reaches the row's clickable.
            Text(
                text = stringResource(Res.string.server_dropdown_arrow),
                color = MediumSlate,
                fontSize = 15.sp,
            )
        }
        // If the card is disabled while open, the menu hides but expanded stays true, so the menu
        // shows again once enabled returns.
        DropdownMenu(
            expanded = expanded && enabled,
            onDismissRequest = { expanded = false },
        ) {
            // An empty list gives an open menu with no items. The highlight matches on id, not on
            // the instance, so any server sharing the selected id is shown in BluePrimary and
            // SemiBold. A null selection highlights none.
            servers.forEach { server ->
                DropdownMenuItem(
                    text = {
                        Text(
                            text = server.name,
                            color = if (server.id == selectedServer?.id) BluePrimary else DarkSlate,
                            fontWeight = if (server.id == selectedServer?.id) FontWeight.SemiBold else FontWeight.Normal,
                        )
                    },
                    onClick = {
                        expanded = false
                        onServerSelected(server)
                    },
                )
            }
        }
    }
}
