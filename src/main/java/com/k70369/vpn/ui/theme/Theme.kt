/*
 * Builds two fixed Material 3 color schemes from the palette in Color.kt, and a theme wrapper for
 * each that applies only its own scheme; the system dark setting plays no part.
 */
package com.k70369.vpn.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The light scheme uses the same color for surface and background, so only surfaceVariant gives
 * cards a different tone.
 */
private val K2BoosterColorScheme = lightColorScheme(
    primary = BluePrimary,
    onPrimary = Color.White,
    secondary = SuccessGreen,
    onSecondary = Color.White,
    background = LightBackground,
    onBackground = DarkSlate,
    surface = LightBackground,
    onSurface = DarkSlate,
    surfaceVariant = SurfaceLightGray,
    onSurfaceVariant = MediumSlate,
    error = ErrorRed,
    onError = Color.White,
)

/**
 * The dark scheme uses the green ring color as primary and DarkSurface for both surface and
 * surfaceVariant.
 */
private val ChameleonVpnColorScheme = darkColorScheme(
    primary = ShieldRingConnected,
    onPrimary = DarkBackground,
    secondary = BluePrimary,
    onSecondary = Color.White,
    background = DarkBackground,
    onBackground = LightBackground,
    surface = DarkSurface,
    onSurface = LightBackground,
    surfaceVariant = DarkSurface,
    onSurfaceVariant = ShieldRingIdle,
    error = ErrorRed,
    onError = Color.White,
)

/** CN flavour theme: light background, dark slate text, blue accents. */
@Composable
fun K2BoosterTheme(content: @Composable () -> Unit) {
    // Passes content straight to MaterialTheme with the light scheme.
    MaterialTheme(colorScheme = K2BoosterColorScheme, content = content)
}

/** Global flavour theme: dark background, light text, green accents. */
@Composable
fun ChameleonVpnTheme(content: @Composable () -> Unit) {
    // Same as the light wrapper, but with the dark scheme.
    MaterialTheme(colorScheme = ChameleonVpnColorScheme, content = content)
}
