package com.k70369.vpn.android.xray

/**
 * XRay 相关异常。
 */
class XRayException(message: String) : Exception(message)
