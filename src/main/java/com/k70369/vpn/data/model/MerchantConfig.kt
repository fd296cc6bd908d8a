package com.k70369.vpn.data.model

import com.k70369.vpn.util.Md5
import kotlinx.serialization.Serializable

/**
 * The merchant (reseller) the user logged in under: [account] and [key] sign the Ken server
 * requests on [kenPort]; [loginAccount] is the full "user@merchant" shown on the main screen.
 *
 * Every field has a default, so a store with nothing saved returns an unconfigured config.
 */
@Serializable
data class MerchantConfig(
    val account: String = "",
    val key: String = "",
    val loginAccount: String = "",
    val kenPort: Int = DEFAULT_KEN_PORT,
    val mainPort: Int = DEFAULT_MAIN_PORT,
) {
    /** Both the account and its key are needed before the Ken server can be asked. */
    val isConfigured: Boolean
        get() = account.isNotBlank() && key.isNotBlank()

    companion object {
        const val DEFAULT_KEN_PORT = 443
        const val DEFAULT_MAIN_PORT = 443

        /**
         * The merchant key is derived from the merchant account, so the same account always
         * gives the same key. A blank account gives a blank key (not configured).
         */
        fun keyForAccount(account: String): String =
            account.trim().takeIf { it.isNotEmpty() }?.let { Md5.hash(it) }.orEmpty()
    }
}
