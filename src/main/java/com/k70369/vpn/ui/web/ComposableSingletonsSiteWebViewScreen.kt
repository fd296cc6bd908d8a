package com.k70369.vpn.ui.web

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

/**
 * Keeps the close label as one shared value, so every use gets the same lambda instance.
 */
internal object `ComposableSingletons$SiteWebViewScreenKt` {
    // Close label shown inside the screen's TextButton.
    val lambda_240260792: @Composable RowScope.() -> Unit = {
        Text(text = "\u2715", color = MaterialTheme.colorScheme.primary, fontSize = 20.sp)
    }
}
