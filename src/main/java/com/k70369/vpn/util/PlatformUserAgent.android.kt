package com.k70369.vpn.util

/** The platform HTTP stack's default User-Agent (`http.agent`, e.g. "Dalvik/2.1.0 (Linux; U; Android 14; ...)"). */
fun platformDefaultUserAgent(): String = System.getProperty("http.agent").orEmpty()
