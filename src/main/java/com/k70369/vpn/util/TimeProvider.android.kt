/*
 * Wall-clock time in milliseconds since the Unix epoch, from System.
 */
package com.k70369.vpn.util

fun currentTimeMillis(): Long = System.currentTimeMillis()
