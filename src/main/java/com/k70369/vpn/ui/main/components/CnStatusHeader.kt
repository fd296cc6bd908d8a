/*
 * Renders a connection-status header for a `VpnState`: a rounded pill holding a colored dot and a
 * short caption, with a large headline below it. The state is reduced to two flags, connected and
 * connecting-like. Those flags pick the target colors, and each color eases to its new target over
 * 500 ms when the state changes. In the connecting-like states an infinite transition pulses the
 * dot's size and opacity. A `when` over the state picks a pair of caption and headline string
 * resources, which `stringResource` resolves when the header is composed.
 */
package com.k70369.vpn.ui.main.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.ui.theme.DarkSlate
import com.k70369.vpn.ui.theme.ErrorRed
import com.k70369.vpn.ui.theme.LightBackground
import com.k70369.vpn.ui.theme.MediumSlate
import com.k70369.vpn.ui.theme.ShieldRingConnected
import com.k70369.vpn.ui.theme.StatusDotConnecting
import com.k70369.vpn.ui.theme.StatusDotIdle
import com.k70369.vpn.ui.theme.SurfaceLightGray

import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_status_caption_connected
import seldaren.vpnshared.generated.resources.cn_status_caption_connecting
import seldaren.vpnshared.generated.resources.cn_status_caption_disconnected
import seldaren.vpnshared.generated.resources.cn_status_caption_error
import seldaren.vpnshared.generated.resources.cn_status_connected
import seldaren.vpnshared.generated.resources.cn_status_connecting
import seldaren.vpnshared.generated.resources.cn_status_disconnected
import seldaren.vpnshared.generated.resources.cn_status_disconnecting
import seldaren.vpnshared.generated.resources.cn_status_error
import seldaren.vpnshared.generated.resources.cn_status_preparing

import org.jetbrains.compose.resources.stringResource

/**
 * 状态 Header：展示 `VpnState` 对应的连接状态——带状态点的 Pill 说明文字 + 大号标题。
 * Pill+dot 着色：绿 connected / 金橙 connecting / 灰 idle / 红 error。
 */
@Composable
fun CnStatusHeader(
    state: VpnState,
    modifier: Modifier = Modifier,
) {
    val isConnected = state == VpnState.CONNECTED
    // DISCONNECTING counts as connecting here, so all three transitional states share the amber
    // dot and the pulse.
    val isConnecting = state == VpnState.CONNECTING || state == VpnState.PREPARING_WHITELIST || state == VpnState.DISCONNECTING

    // `animateColorAsState` only moves its target on recomposition. A state change therefore fades
    // between light and dark text instead of switching at once.
    val textColor by animateColorAsState(
        targetValue = if (isConnected) LightBackground else DarkSlate,
        animationSpec = tween(500),
        label = "statusTextColor",
    )
    val captionColor by animateColorAsState(
        targetValue =
            if (isConnected) {
                // At 70% alpha the caption reads as secondary to the full-opacity headline on the
                // connected background.
                LightBackground.copy(alpha = 0.7f)
            } else {
                MediumSlate
            },
        animationSpec = tween(500),
        label = "statusCaptionColor",
    )
    // Pill：未连接=SurfaceLightGray 底、无 border；连接态=淡半透白底 + 淡白细 border。
    val pillBg by animateColorAsState(
        targetValue = if (isConnected) LightBackground.copy(alpha = 0.14f) else SurfaceLightGray,
        animationSpec = tween(500),
        label = "pillBg",
    )
    // The border is drawn in every state but is transparent unless connected. The pill's 1dp
    // border therefore takes the same space in every state.
    val pillBorder by animateColorAsState(
        targetValue = if (isConnected) LightBackground.copy(alpha = 0.2f) else Color.Transparent,
        animationSpec = tween(500),
        label = "pillBorder",
    )
    // Branch order decides the color: connected wins, then the connecting-like group, then ERROR.
    // DISCONNECTED falls through to the idle color.
    val dotColor by animateColorAsState(
        targetValue =
            when {
                isConnected -> ShieldRingConnected
                isConnecting -> StatusDotConnecting
                state == VpnState.ERROR -> ErrorRed
                else -> StatusDotIdle
            },
        animationSpec = tween(500),
        label = "statusDotColor",
    )

    // Dot pulse while connecting
    val infiniteTransition = rememberInfiniteTransition(label = "dotPulse")
    // Outside the connecting states the target equals the initial value of 1f, so the value stays
    // at 1f. While connecting it runs from 1f down to 0.4f in 1200 ms and back again, a full cycle
    // of 2400 ms. The transition is created in every state so the composable calls stay the same
    // from one recomposition to the next.
    val dotPulseAlpha by infiniteTransition.animateFloat(
        initialValue = 1f,
        targetValue = if (isConnecting) 0.4f else 1f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(1200),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "dotPulseAlpha",
    )

    // caption + headline 取自 cn_status_* 文案。
    val (captionRes, headlineRes) =
        when (state) {
            // The `when` has no else branch. Adding a `VpnState` value means adding a pair here
            // before this expression will compile.
            VpnState.DISCONNECTED -> Res.string.cn_status_caption_disconnected to Res.string.cn_status_disconnected
            // Disconnecting reuses the connecting caption but keeps its own headline.
            VpnState.DISCONNECTING -> Res.string.cn_status_caption_connecting to Res.string.cn_status_disconnecting
            VpnState.PREPARING_WHITELIST -> Res.string.cn_status_caption_connecting to Res.string.cn_status_preparing
            VpnState.CONNECTING -> Res.string.cn_status_caption_connecting to Res.string.cn_status_connecting
            VpnState.CONNECTED -> Res.string.cn_status_caption_connected to Res.string.cn_status_connected
            VpnState.ERROR -> Res.string.cn_status_caption_error to Res.string.cn_status_error
        }

    // 外层 Column 水平居中。
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A 999.dp corner radius is far larger than half the pill's height, so the ends round into
        // full semicircles. The clip comes before the background so the fill follows that shape.
        Row(
            modifier =
                Modifier
                    .clip(RoundedCornerShape(999.dp))
                    .background(pillBg)
                    .border(1.dp, pillBorder, RoundedCornerShape(999.dp))
                    .padding(horizontal = 12.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 连接态：外层 14dp 半透 halo；其余状态：仅内层 6dp dot。
            Box(
                modifier = Modifier.size(if (isConnected) 14.dp else 6.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The halo is drawn first so the 6dp dot, declared after it, paints on top in the
                // center.
                if (isConnected) {
                    Box(
                        Modifier
                            .size(14.dp)
                            .clip(CircleShape)
                            .background(ShieldRingConnected.copy(alpha = 0.25f)),
                    )
                }
                // One pulse value drives both the scale and the alpha. At the low point the dot
                // draws at 6dp × 0.4 = 2.4dp with 40% opacity, while its layout slot stays 6dp.
                Box(
                    Modifier
                        .size(6.dp)
                        .scale(if (isConnecting) dotPulseAlpha else 1f)
                        .clip(CircleShape)
                        .background(dotColor.copy(alpha = if (isConnecting) dotPulseAlpha else 1f)),
                )
            }
            // The caption color animates separately from the headline color, so the two can fade
            // to different targets.
            Text(
                text = stringResource(captionRes),
                color = captionColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 1.sp,
            )
        }

        // A fixed 24dp gap separates the pill from the headline in every state.
        Spacer(Modifier.height(24.dp))

        // The negative letter spacing tightens the large 32sp bold headline.
        Text(
            text = stringResource(headlineRes),
            color = textColor,
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            letterSpacing = (-0.4).sp,
        )
    }
}
