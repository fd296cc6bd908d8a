/*
 * Sets the status bar icon colour from Compose by finding the hosting activity and updating its
 * window insets controller after each successful composition.
 */
package com.k70369.vpn.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/** `darkIcons` 为 `true` 时使用深色状态栏图标（浅色状态栏外观）。 */
@Composable
fun StatusBarIconAppearance(darkIcons: Boolean) {
    val view = LocalView.current
    // Does nothing in edit mode, such as a layout preview.
    if (view.isInEditMode) return
    SideEffect {
        val activity = findActivity(view.context) ?: return@SideEffect
        WindowCompat.getInsetsController(activity.window, view).apply {
            isAppearanceLightStatusBars = darkIcons
        }
    }
}

private fun findActivity(context: Context): Activity? {
    var ctx = context
    // Unwraps context wrappers until an activity is found; returns null if the chain ends first.
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}
