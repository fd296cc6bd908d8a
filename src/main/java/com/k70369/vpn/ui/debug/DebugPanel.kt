/*
 * Shows DebugLogger's entries flow as a collapsible panel inside a rounded surface-variant card.
 * The entries are collected as Compose state, so each list the logger emits recomposes the panel.
 * The expanded flag is saveable state. The copied flag is plain remembered state that a keyed
 * effect switches back off after a timer. Copy and clear act on DebugLogger itself rather than on
 * the collected list, and both buttons are disabled while that list is empty.
 */
package com.k70369.vpn.ui.debug

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.k70369.vpn.util.Clipboard
import com.k70369.vpn.util.DebugLogger
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.debug_panel_clear
import seldaren.vpnshared.generated.resources.debug_panel_collapse
import seldaren.vpnshared.generated.resources.debug_panel_copied
import seldaren.vpnshared.generated.resources.debug_panel_copy
import seldaren.vpnshared.generated.resources.debug_panel_empty
import seldaren.vpnshared.generated.resources.debug_panel_expand
import seldaren.vpnshared.generated.resources.debug_panel_title_collapsed
import seldaren.vpnshared.generated.resources.debug_panel_title_expanded
import kotlinx.coroutines.delay
import org.jetbrains.compose.resources.stringResource

/**
 * Collapsible console of the [DebugLogger] lines. Expanded, it lists the lines (newest at the
 * bottom) and offers copying them all to the clipboard and clearing them.
 */
@Composable
fun DebugPanel(modifier: Modifier = Modifier) {
    // collectAsState starts from the flow's current value and recomposes whenever
    // DebugLogger.entries emits a new list.
    val entries by DebugLogger.entries.collectAsState()
    // rememberSaveable keeps the open or closed choice across activity recreation, while copied
    // uses plain remember, so a rotation resets the copy label.
    var expanded by rememberSaveable { mutableStateOf(false) }
    var copied by remember { mutableStateOf(false) }
    // The copy button reads "copied" for a moment after a copy.
    LaunchedEffect(copied) {
        // The effect restarts on every change of copied: when it is true it waits COPIED_MS and
        // then sets it false, and that restart with false does nothing.
        if (copied) {
            delay(COPIED_MS)
            copied = false
        }
    }

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 12.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = stringResource(
                    if (expanded) Res.string.debug_panel_title_expanded else Res.string.debug_panel_title_collapsed,
                ),
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = { expanded = !expanded }) {
                Text(stringResource(if (expanded) Res.string.debug_panel_collapse else Res.string.debug_panel_expand))
            }
        }
        if (expanded) {
            Row {
                // The copied text comes from DebugLogger.toPlainText() at click time, not from the
                // entries list held by this composable.
                TextButton(
                    onClick = {
                        Clipboard.copy(DebugLogger.toPlainText())
                        copied = true
                    },
                    enabled = entries.isNotEmpty(),
                ) {
                    // The label shows the copied text only while the copied flag is true, which is
                    // 1.5 s after each copy.
                    Text(stringResource(if (copied) Res.string.debug_panel_copied else Res.string.debug_panel_copy))
                }
                // Clearing goes through the logger, so the panel changes only when the entries
                // flow emits again.
                TextButton(onClick = { DebugLogger.clear() }, enabled = entries.isNotEmpty()) {
                    Text(stringResource(Res.string.debug_panel_clear))
                }
            }
            // When expanded with no entries, a muted placeholder line replaces the list.
            if (entries.isEmpty()) {
                Text(
                    text = stringResource(Res.string.debug_panel_empty),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Reversed list in a reversed layout: oldest at the top, opened at the newest line.
                LazyColumn(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 240.dp),
                    reverseLayout = true,
                ) {
                    // Each line reads as the formatted timestamp, then the tag in brackets, then
                    // the message. For example, an entry tagged VpnManager reads "<time>
                    // [VpnManager] VPN consent required". It uses 11sp monospace, and heightIn
                    // caps the list at 240dp, so longer logs scroll inside it.
                    items(entries.asReversed()) { entry ->
                        Text(
                            text = "${DebugLogger.formatTimestamp(entry.timestampMs)} [${entry.tag}] ${entry.message}",
                            fontFamily = FontFamily.Monospace,
                            fontSize = 11.sp,
                            lineHeight = 14.sp,
                        )
                    }
                }
            }
        }
    }
}

/**
 * How long, in milliseconds (1.5 s), the copy button shows its copied label.
 */
private const val COPIED_MS = 1_500L
