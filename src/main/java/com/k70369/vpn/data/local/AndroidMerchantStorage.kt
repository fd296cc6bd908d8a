package com.k70369.vpn.data.local

import android.content.Context
import com.k70369.vpn.data.model.ImportedProfileBlob
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.model.WhitelistTargets
import kotlinx.serialization.json.Json

/**
 * One preferences file holds the merchant config, the imported profiles and the last whitelist,
 * each as JSON under its own key. Data that cannot be decoded reads as missing.
 */
class AndroidMerchantStorage(
    context: Context,
) : MerchantConfigStore, ImportedProfileStore, WhitelistCacheStore {
    private val prefs = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    private val json = Json { ignoreUnknownKeys = true }

    override fun current(): MerchantConfig =
        read(KEY_MERCHANT) { json.decodeFromString<MerchantConfig>(it) } ?: MerchantConfig()

    override fun save(config: MerchantConfig) {
        prefs.edit().putString(KEY_MERCHANT, json.encodeToString(config)).apply()
    }

    /** Removes only the merchant config; imported profiles and the whitelist cache stay. */
    override fun clear() {
        prefs.edit().remove(KEY_MERCHANT).apply()
    }

    override fun getImported(): List<ImportedProfileBlob> =
        read(KEY_IMPORTED) { json.decodeFromString<List<ImportedProfileBlob>>(it) } ?: emptyList()

    override fun saveImported(list: List<ImportedProfileBlob>) {
        prefs.edit().putString(KEY_IMPORTED, json.encodeToString(list)).apply()
    }

    override fun getLast(): WhitelistTargets? =
        read(KEY_WHITELIST) { json.decodeFromString<WhitelistTargets>(it) }

    override fun saveLast(targets: WhitelistTargets) {
        prefs.edit().putString(KEY_WHITELIST, json.encodeToString(targets)).apply()
    }

    private fun <T> read(key: String, decode: (String) -> T): T? {
        val text = prefs.getString(key, null) ?: return null
        return runCatching { decode(text) }.getOrNull()
    }

    private companion object {
        const val PREF_FILE = "seldaren_merchant"
        const val KEY_MERCHANT = "merchant_config"
        const val KEY_IMPORTED = "imported_profiles"
        const val KEY_WHITELIST = "whitelist_last"
    }
}
