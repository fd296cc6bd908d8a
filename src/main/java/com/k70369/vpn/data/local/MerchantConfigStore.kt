/*
 * Gets, saves and clears the merchant configuration; current() is non-nullable.
 */
package com.k70369.vpn.data.local

import com.k70369.vpn.data.model.MerchantConfig

interface MerchantConfigStore {
    fun current(): MerchantConfig
    fun save(config: MerchantConfig)
    fun clear()
}
