/*
 * Keeps a single auth token string in a private preferences file; getToken returns null until
 * saveToken is called and again after clearToken.
 */
package com.k70369.vpn.data.local

import android.content.Context

class AndroidTokenStorage(context: Context) : TokenStore {
    private val prefs = context.getSharedPreferences("seldaren_auth", Context.MODE_PRIVATE)

    override fun saveToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    override fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    override fun clearToken() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    companion object {
        private const val KEY_TOKEN = "auth_token"
    }
}
