/*
 * Provides Compose helpers that finish every activity in the current task and redirect the system
 * back press to a caller-supplied action.
 */
package com.k70369.vpn.ui.gate

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * 获取应用退出动作（finishAffinity）
 */
@Composable
fun rememberAppExit(): () -> Unit {
    val context = LocalContext.current
    // Keyed on context; a non-Activity context makes the action a no-op.
    return remember(context) {
        {
            (context as? Activity)?.finishAffinity()
        }
    }
}

/**
 * 通过系统返回拦截退出（Android 真实行为）
 */
@Composable
fun GateBackHandler(onBack: () -> Unit) {
    BackHandler(enabled = true, onBack = onBack)
}
