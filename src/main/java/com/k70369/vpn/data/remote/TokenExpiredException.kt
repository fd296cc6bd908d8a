package com.k70369.vpn.data.remote

/**
 * Token 過期專用異常。
 */
class TokenExpiredException : Exception("Token expired")
