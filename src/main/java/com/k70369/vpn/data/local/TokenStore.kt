package com.k70369.vpn.data.local

interface TokenStore {
    /**
     * Null means no token is held.
     */
    val token: String?

    fun saveToken(token: String)

    fun clearToken()
}
