/*
 * Android implementation of getPlatform, returning a new AndroidPlatform each call.
 */
package com.k70369.vpn

fun getPlatform(): Platform = AndroidPlatform()
