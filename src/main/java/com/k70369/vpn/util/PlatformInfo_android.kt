package com.k70369.vpn.util

actual fun isIosPlatform(): Boolean = false
