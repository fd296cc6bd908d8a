package com.k70369.vpn.ui.theme

import androidx.compose.ui.graphics.Color

// Brand and accent
val BluePrimary = Color(0xFF2563EB)
val BrandConnectedBg = Color(0xFF1E3A8A)
val SuccessGreen = Color(0xFF16A34A)
val ErrorRed = Color(0xFFDC2626)

// Light surfaces and text on them
val LightBackground = Color(0xFFF8FAFC)
val SurfaceLightGray = Color(0xFFE8EDF3)
val DarkSlate = Color(0xFF0F172A)
val MediumSlate = Color(0xFF475569)

// Dark surfaces
val DarkBackground = Color(0xFF0B1120)
val DarkSurface = Color(0xFF1E293B)

// Shield ring and status dot
val ShieldRingConnected = Color(0xFF4ADE80)
val ShieldRingIdle = Color(0xFFCBD5E1)
val StatusDotConnecting = Color(0xFFF59E0B)
val StatusDotIdle = Color(0xFF94A3B8)
