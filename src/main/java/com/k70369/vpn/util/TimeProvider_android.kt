package com.k70369.vpn.util

actual fun currentTimeMillis(): Long = System.currentTimeMillis()
