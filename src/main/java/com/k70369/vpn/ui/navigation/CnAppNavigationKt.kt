package com.k70369.vpn.ui.navigation

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

/**
 * Shows each snackbar as a default Material 3 Snackbar with no custom styling.
 */
val snackbarLambda:
        @Composable
        (SnackbarData) -> Unit = { data -> Snackbar(data) }
