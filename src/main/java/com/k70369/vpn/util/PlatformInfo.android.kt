/*
 * Android's answer to the shared platform check: never iOS.
 */
package com.k70369.vpn.util

fun isIosPlatform(): Boolean = false
