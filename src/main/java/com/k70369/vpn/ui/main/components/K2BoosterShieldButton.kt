/*
 * Renders a round VPN toggle button whose look depends only on the VpnState it is given. The state
 * is reduced to three flags (connected, error, in progress), and these choose the animated
 * colours, the scale and the elevation, and decide which extra layers are composed. Inside a 220dp
 * Box, the layers stack in draw order: a radial glow behind everything, a pulsing green disc when
 * connected, an expanding blue ring while in progress, and then the clickable outer ring holding
 * the core circle and the shield image. A tap triggers long-press haptics and then calls onToggle.
 * The ring ignores clicks while in progress or when enabled is false.
 */
package com.k70369.vpn.ui.main.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.ui.theme.BluePrimary
import com.k70369.vpn.ui.theme.ErrorRed
import com.k70369.vpn.ui.theme.ShieldRingConnected
import com.k70369.vpn.ui.theme.ShieldRingIdle
import com.k70369.vpn.ui.theme.SuccessGreen
import com.k70369.vpn.ui.theme.SurfaceLightGray
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_content_description_vpn_shield
import seldaren.vpnshared.generated.resources.k2_booster_shield
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/**
 * The button holds no VPN state of its own, so after onToggle the caller must pass a new state
 * before any visual change appears.
 */
@Composable
fun K2BoosterShieldButton(
    state: VpnState,
    onToggle: () -> Unit,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Only one of the three flags can be true for a given state; any other VpnState value gets the
    // idle colours, scale 1 and no extra layers.
    val isConnected = state == VpnState.CONNECTED
    val isError = state == VpnState.ERROR
    // Preparing and disconnecting look the same as connecting, and all three also turn off the
    // ring's click handler.
    val isConnecting = state == VpnState.CONNECTING || 
        state == VpnState.PREPARING_WHITELIST || 
        state == VpnState.DISCONNECTING

    val haptics = LocalHapticFeedback.current

    // =======================
    // Animated core colors
    // =======================
    val outerBorderColor by animateColorAsState(
        targetValue = when {
            isConnected -> ShieldRingConnected
            isError -> ErrorRed
            else -> ShieldRingIdle
        },
        animationSpec = tween(500),
        label = "outerBorderColor"
    )

    val coreColor by animateColorAsState(
        targetValue = when {
            isConnected -> SuccessGreen
            isError -> ErrorRed.copy(alpha = 0.85f)
            else -> SurfaceLightGray
        },
        animationSpec = tween(500),
        label = "coreColor"
    )

    // At 1.10 the 200dp ring grows to 220dp, the full width of the enclosing Box.
    val outerScale by animateFloatAsState(
        targetValue = if (isConnected) 1.10f else 1f,
        animationSpec = tween(500),
        label = "outerScale"
    )

    // Elevation is not animated, so the core's shadow jumps between 4dp and 12dp when the
    // connection flag flips.
    val coreElevation = if (isConnected) 12.dp else 4.dp

    // =======================
    // Pulse (solo si conectado)
    // =======================
    val infiniteTransition = rememberInfiniteTransition(label = "pulseGlow")

    // The scale runs 1.0 to 1.15 and back over 4 seconds, while pulseAlpha restarts from 0.4 every
    // 2 seconds, so the disc fades once while growing and again while shrinking. At the peak, the
    // 200dp disc spans 230dp.
    val pulseScale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = 1.15f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulseScale"
    )

    val pulseAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000),
            repeatMode = RepeatMode.Restart
        ),
        label = "pulseAlpha"
    )

    // =======================
    // Halo expansivo (connecting/disconnecting/preparing)
    // =======================
    val expandScale by infiniteTransition.animateFloat(
        initialValue = 1.0f,
        targetValue = if (isConnecting) 1.25f else 1.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1600),
            repeatMode = RepeatMode.Restart
        ),
        label = "expandScale"
    )

    // This uses the same 1600ms restart cycle as expandScale, so the ring is fully transparent at
    // its largest and jumps back to 0.6 when it returns to 1.0.
    val expandAlpha by infiniteTransition.animateFloat(
        initialValue = 0.60f,
        targetValue = 0.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(1600),
            repeatMode = RepeatMode.Restart
        ),
        label = "expandAlpha"
    )

    // =======================
    // Sombras/glow
    // =======================
    val drawGlow = remember(isConnected) {
        { scope: DrawScope ->
            if (isConnected) {
                // The 210dp radius is wider than the 110dp half-width of the Box, and drawBehind
                // does not clip, so the glow spills past the button's bounds. The gradient reaches
                // zero alpha at 0.7 × 210 = 147dp from the centre.
                val maxRadius = with(scope) { 210.dp.toPx() }
                val center = Offset(scope.size.width / 2f, scope.size.height / 2f)
                scope.drawCircle(
                    brush = Brush.radialGradient(
                        0f to ShieldRingConnected.copy(alpha = 0.25f),
                        0.7f to ShieldRingConnected.copy(alpha = 0f),
                        center = center,
                        radius = maxRadius
                    ),
                    radius = maxRadius,
                    center = center
                )
            }
        }
    }

    // Keying on onToggle makes the remembered click handler pick up a new callback instead of
    // calling a stale one.
    val onClick = remember(haptics, onToggle) {
        {
            // Haptic feedback fires before onToggle, so the user feels the press even if the
            // callback takes a long time.
            haptics.performHapticFeedback(HapticFeedbackType.LongPress)
            onToggle()
        }
    }

    Box(
        modifier = modifier.size(220.dp).drawBehind { drawGlow(this) },
        contentAlignment = Alignment.Center
    ) {
        // Pulsing glow ring (solo conectado)
        if (isConnected) {
            // This disc is composed before the outer ring, so it draws underneath it and shows
            // around the ring as it scales.
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .scale(pulseScale)
                    .clip(CircleShape)
                    .background(SuccessGreen.copy(alpha = pulseAlpha)),
            )
        }

        // Expanding ring (connecting)
        if (isConnecting) {
            // At 204dp this ring starts slightly outside the 200dp outer ring, so its border is
            // visible from the first frame of each cycle.
            Box(
                modifier = Modifier
                    .size(204.dp)
                    .scale(expandScale)
                    .clip(CircleShape)
                    .border(2.dp, BluePrimary.copy(alpha = expandAlpha), CircleShape)
            )
        }

        // Outer ring
        Box(
            modifier = Modifier
                .size(200.dp)
                .scale(outerScale)
                .clip(CircleShape)
                .border(2.dp, outerBorderColor, CircleShape)
                .clickable(
                    enabled = enabled && !isConnecting,
                    onClick = onClick
                ),
            contentAlignment = Alignment.Center
        ) {
            // Core
            Box(
                modifier = Modifier
                    .size(130.dp)
                    .shadow(
                        elevation = coreElevation,
                        shape = CircleShape,
                        clip = false,
                        ambientColor = if (isConnected) SuccessGreen else Color.Black,
                        spotColor = if (isConnected) SuccessGreen else Color.Black
                    )
                    .clip(CircleShape)
                    .background(coreColor),
                contentAlignment = Alignment.Center
            ) {
                // Shield image
                Image(
                    painter = painterResource(Res.drawable.k2_booster_shield),
                    contentDescription = stringResource(Res.string.cn_content_description_vpn_shield),
                    modifier = (
                            if (isConnected) {
                                // The green shadow is added only when connected; otherwise the
                                // plain Modifier leaves the image with no shadow.
                                Modifier.shadow(
                                    elevation = 14.dp,
                                    shape = CircleShape,
                                    clip = false,
                                    ambientColor = SuccessGreen,
                                    spotColor = SuccessGreen
                                )
                            } else Modifier
                        )
                        .size(84.dp)
                        .graphicsLayer {
                            // The shield is dimmed to 85% opacity during every in-progress state,
                            // matching the time when clicks are disabled.
                            alpha = if (isConnecting) 0.85f else 1f
                        },
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
