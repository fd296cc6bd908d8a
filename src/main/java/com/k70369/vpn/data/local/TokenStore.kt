/*
 * Declares get, save and clear operations for one nullable string token.
 */
package com.k70369.vpn.data.local

interface TokenStore {
    fun getToken(): String?

    fun saveToken(token: String)

    fun clearToken()
}
