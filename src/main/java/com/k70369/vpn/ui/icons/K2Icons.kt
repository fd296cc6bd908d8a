/*
 * Draws two stroked line icons, a three-bar menu and a padlock, on a Compose Canvas. Each maps
 * coordinates from a 24-unit grid onto the requested size by multiplying by size/24, so shapes
 * keep their proportions at any size. Stroke width stays in absolute dp and is not scaled.
 */
package com.k70369.vpn.ui.icons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * K2 Icons - Custom icons using Compose Canvas
 */

/**
 * 汉堡菜单图标 (Hamburger Menu)
 * 三条横线的菜单图标
 * 使用 24x24 viewport，与 K2LockIcon 一致
 */
@Composable
fun K2MenuIcon(
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    strokeWidth: Dp = 2.dp
) {
    Canvas(modifier = modifier.size(size)) {
        val w = size.toPx()
        val sw = strokeWidth.toPx()
        // At the default 24.dp one unit is one dp; at 48.dp the lines run from x=8dp to x=40dp.
        val unit = w / 24f // 24x24 viewport

        // 三条横线，从顶部到底部
        val lineStartX = unit * 4f
        val lineEndX = unit * 20f
        val lineYPositions = listOf(
            unit * 7f,   // 顶部线
            unit * 12f,  // 中间线
            unit * 17f   // 底部线
        )

        // Round caps extend each line by half the stroke width past its endpoints.
        lineYPositions.forEach { y ->
            drawLine(
                color = color,
                start = Offset(lineStartX, y),
                end = Offset(lineEndX, y),
                strokeWidth = sw,
                cap = StrokeCap.Round
            )
        }
    }
}

/**
 * 锁形图标 (Lock Icon)
 * 使用 24x24 viewport 并等比例缩放
 */
@Composable
fun K2LockIcon(
    color: Color,
    modifier: Modifier = Modifier,
    size: Dp = 14.dp,
    strokeWidth: Dp = 2.dp
) {
    Canvas(modifier = modifier.size(size)) {
        val w = size.toPx()
        val sw = strokeWidth.toPx()

        // 24x24 viewport 等比例缩放
        val unit = w / 24f // 使用统一的缩放单位

        val stroke = Stroke(
            width = sw,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round
        )

        // ============ 锁体 (Lock Body) ============
        // 4,11 到 20,21，圆角半径 2，等比例缩放到 24x24 viewport
        val lockLeft = unit * 4f
        val lockTop = unit * 11f
        val lockRight = unit * 20f
        val lockBottom = unit * 21f
        val cornerRadius = unit * 2f

        // Traces a rounded rectangle clockwise, using each corner point as the quadratic control
        // so the curve approximates a radius-2 corner.
        val lockPath = Path().apply {
            moveTo(lockLeft + cornerRadius, lockTop)
            lineTo(lockRight - cornerRadius, lockTop)
            quadraticTo(lockRight, lockTop, lockRight, lockTop + cornerRadius)
            lineTo(lockRight, lockBottom - cornerRadius)
            quadraticTo(lockRight, lockBottom, lockRight - cornerRadius, lockBottom)
            lineTo(lockLeft + cornerRadius, lockBottom)
            quadraticTo(lockLeft, lockBottom, lockLeft, lockBottom - cornerRadius)
            lineTo(lockLeft, lockTop + cornerRadius)
            quadraticTo(lockLeft, lockTop, lockLeft + cornerRadius, lockTop)
        }

        drawPath(lockPath, color, style = stroke)

        // ============ U形锁扣 (Shackle) ============
        // 等比例缩放到 24x24 viewport
        val shackleLeft = unit * 8f
        val shackleRight = unit * 16f
        val shackleBottom = unit * 11f
        // Smaller y is higher, so the legs run from the body's top edge at y=11 up to y=8.
        val shackleTop = unit * 8f
        val shackleCenterX = (shackleLeft + shackleRight) / 2f
        val shackleRadius = (shackleRight - shackleLeft) / 2f // = 4 * unit

        val shacklePath = Path().apply {
            // 左侧线段
            moveTo(shackleLeft, shackleBottom)
            lineTo(shackleLeft, shackleTop)

            // 圆弧（顶部）
            cubicTo(
                shackleLeft, shackleTop - shackleRadius * 1.1f,
                shackleRight, shackleTop - shackleRadius * 1.1f,
                shackleRight, shackleTop
            )

            // 右侧线段
            lineTo(shackleRight, shackleBottom)
        }

        // The shackle path is left open; its lower ends touch the body's top edge, which completes
        // the outline.
        drawPath(shacklePath, color, style = stroke)
    }
}
