package com.k70369.vpn.ui.main

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable

/** Compose compiler singleton for the default snackbar content lambda. */
internal val snackbarLambda: @Composable (SnackbarData) -> Unit = { Snackbar(it) }
