/*
 * Chooses and paints the colored backdrop behind the main UI. Each EnvironmentKind maps to a start
 * and end color in Palettes. nextEnvironment returns a kind other than the current one.
 * EnvironmentBackdrop looks up the palette for the kind it is given and animates both colors
 * toward it whenever that kind changes.
 */
package com.k70369.vpn.ui.main.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.k70369.vpn.ui.theme.DarkBackground
import kotlin.random.Random

private data class EnvironmentPalette(
    val startColor: Color,
    val endColor: Color,
)

/**
 * Every EnvironmentKind needs an entry here, because EnvironmentBackdrop reads this map with
 * getValue, which throws for a missing key.
 */
private val Palettes =
    mapOf(
        EnvironmentKind.CITY to EnvironmentPalette(Color(0xFF1E40AF), Color(0xFF0EA5E9)),
        EnvironmentKind.FOREST to EnvironmentPalette(Color(0xFF15803D), Color(0xFF10B981)),
        EnvironmentKind.DESERT to EnvironmentPalette(Color(0xFFA16207), Color(0xFFF59E0B)),
    )

/**
 * Picks a random [EnvironmentKind] different from [current], using [random] as the source.
 */
fun nextEnvironment(
    current: EnvironmentKind,
    random: Random = Random.Default,
): EnvironmentKind {
    /**
     * Removing current first means the result can never repeat it; with three kinds the pool holds
     * two, so nextInt(2) picks index 0 or 1.
     */
    val pool = EnvironmentKind.entries.filter { it != current }
    return pool[random.nextInt(pool.size)]
}

/**
 * Colored hero backdrop: a vertical gradient from the palette of [kind] into the dark background,
 * animating its colors whenever [kind] changes.
 */
@Composable
fun EnvironmentBackdrop(
    kind: EnvironmentKind,
    modifier: Modifier = Modifier,
) {
    val palette = Palettes.getValue(kind)
    // Both colors animate independently over 500 ms, so when the kind changes, both ends of the
    // gradient fade to the new palette together instead of snapping.
    val start by animateColorAsState(palette.startColor, tween(500), label = "envStart")
    val end by animateColorAsState(palette.endColor, tween(500), label = "envEnd")
    // The solid dark fill lies under the gradient, and the gradient ends in DarkBackground at 600
    // px, so the area below blends into the fill.
    Box(
        modifier
            .fillMaxSize()
            .background(DarkBackground)
            .background(Brush.verticalGradient(listOf(start, end, DarkBackground), startY = 0f, endY = 600f)),
    )
}
