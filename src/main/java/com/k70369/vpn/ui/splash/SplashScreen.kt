/*
 * Shows a timed splash on a light background, with a centered logo, app name and tagline, and an
 * indeterminate progress bar near the bottom. Two effects start together on first composition: one
 * fades the texts and bar from alpha 0 to 1 over 300 ms, and the other waits 1800 ms and then
 * calls onTimeout, so the fade ends well before the screen is left. The shared Animatable is read
 * only inside graphicsLayer blocks, so each frame of the fade updates layer alpha without
 * recomposing the texts.
 */
package com.k70369.vpn.ui.splash

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.k70369.vpn.ui.StatusBarIconAppearance
import com.k70369.vpn.ui.theme.BluePrimary
import com.k70369.vpn.ui.theme.DarkSlate
import com.k70369.vpn.ui.theme.LightBackground
import com.k70369.vpn.ui.theme.MediumSlate

import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_app_name
import seldaren.vpnshared.generated.resources.cn_app_tagline
import seldaren.vpnshared.generated.resources.k2_booster_shield

import kotlinx.coroutines.delay

import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource

/** 페이지 fade-in 시간. */
private const val CONTENT_FADE_IN_MS = 300

/** 전체 스플래시 노출 시간. */
private const val SPLASH_DURATION_MS = 1800L

/**
 * 스플래시 화면.
 *
 * 밝은 배경 위에 어두운 슬레이트 텍스트를 사용한다.
 * StatusBarIconAppearance(true)로 상태바 아이콘을 어둡게 표시한다.
 *
 * 1. 앱 로고 (k2_booster_shield) + 앱 이름 + 태그라인
 * 2. 하단 파란색 로딩 인디케이터
 */
@Composable
fun SplashScreen(onTimeout: () -> Unit) {
    // Requests dark status bar icons so they stay visible over the light background.
    StatusBarIconAppearance(darkIcons = true)

    // remember keeps one Animatable across recompositions; without it every recomposition would
    // reset alpha to 0 and restart the fade.
    val contentAlpha = remember { Animatable(0f) }

    // Keyed on Unit, this runs once each time the screen enters composition and is not restarted
    // by recomposition.
    LaunchedEffect(Unit) {
        contentAlpha.animateTo(1f, animationSpec = tween(CONTENT_FADE_IN_MS))
    }

    // Because the key is Unit, the onTimeout captured at first composition is the one called, even
    // if a caller passes a new lambda later; if the screen leaves composition within 1800 ms the
    // coroutine is cancelled and onTimeout is never called.
    LaunchedEffect(Unit) {
        delay(SPLASH_DURATION_MS)
        onTimeout()
    }

    // The Column fills the whole Box, so TopStart has no visible effect; the indicator positions
    // itself with its own align, and its padding comes before width and height, so the 144×2 dp
    // bar sits 80 dp above the bottom edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(LightBackground),
        contentAlignment = Alignment.TopStart
    ) {
        // ── 중앙 로고 + 텍스트 ──────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The logo has no alpha modifier, so it is fully opaque from the first frame while the
            // texts and bar fade in.
            Image(
                painter = painterResource(Res.drawable.k2_booster_shield),
                contentDescription = stringResource(Res.string.cn_app_name),
                modifier = Modifier.size(132.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(modifier = Modifier.height(24.dp))

            Text(
                text = stringResource(Res.string.cn_app_name),
                modifier = Modifier.graphicsLayer { alpha = contentAlpha.value },
                color = DarkSlate,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.4).sp
            )
            Spacer(modifier = Modifier.height(4.dp))
            // The tagline reads the same alpha as the name, so both texts reach full opacity
            // together at 300 ms.
            Text(
                text = stringResource(Res.string.cn_app_tagline),
                modifier = Modifier.graphicsLayer { alpha = contentAlpha.value },
                color = MediumSlate,
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal
            )
        }

        // ── 하단 로딩 인디케이터 (144×2dp) ──
        // 트랙은 BluePrimary alpha 0.15, 바는 BluePrimary
        LinearProgressIndicator(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 80.dp)
                .width(144.dp)
                .height(2.dp)
                .graphicsLayer { alpha = contentAlpha.value },
            color = BluePrimary,
            trackColor = BluePrimary.copy(alpha = 0.15f),
        )
    }
}
