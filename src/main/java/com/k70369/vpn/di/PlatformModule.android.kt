/*
 * Registers Android implementations of the app's storage and platform services as Koin singletons.
 * Each concrete store is bound once, and its interface binding fetches that same instance, so
 * either type resolves to one object. The module must be loaded into a container that can also
 * supply the constructor arguments requested through get().
 */
package com.k70369.vpn.di

import com.k70369.vpn.data.local.AndroidConnectionStore
import com.k70369.vpn.data.local.AndroidDebugPreferenceStore
import com.k70369.vpn.data.local.AndroidMerchantStorage
import com.k70369.vpn.data.local.AndroidRememberedCredentialsStore
import com.k70369.vpn.data.local.AndroidTokenStorage
import com.k70369.vpn.data.local.AndroidUserIdentityStore
import com.k70369.vpn.data.local.ConnectionStore
import com.k70369.vpn.data.local.DebugPreferenceStore
import com.k70369.vpn.data.local.ImportedProfileStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.RememberedCredentialsStore
import com.k70369.vpn.data.local.TokenStore
import com.k70369.vpn.data.local.UserIdentityStore
import com.k70369.vpn.data.local.WhitelistCacheStore
import com.k70369.vpn.domain.AndroidAppUpdater
import com.k70369.vpn.domain.AppUpdater
import com.k70369.vpn.ui.web.AndroidSiteLauncher
import com.k70369.vpn.ui.web.SiteLauncher
import com.k70369.vpn.whitelist.AndroidDnsResolver
import com.k70369.vpn.whitelist.DnsResolver
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

/**
 * Koin creates each single lazily, on the first lookup of that type, and then reuses it for every
 * later lookup.
 */
fun platformModule(): Module = module {
    single { AndroidTokenStorage(get()) }
    // Delegating to the concrete binding keeps one instance; a second constructor call here would
    // create a separate store.
    single<TokenStore> { get<AndroidTokenStorage>() }
    single { AndroidUserIdentityStore(get()) }
    single<UserIdentityStore> { get<AndroidUserIdentityStore>() }
    single { AndroidConnectionStore(get()) }
    single<ConnectionStore> { get<AndroidConnectionStore>() }
    single { AndroidRememberedCredentialsStore(get()) }
    single<RememberedCredentialsStore> { get<AndroidRememberedCredentialsStore>() }
    single { AndroidDebugPreferenceStore(get()) }
    single<DebugPreferenceStore> { get<AndroidDebugPreferenceStore>() }
    single { AndroidMerchantStorage(get()) }
    single<MerchantConfigStore> { get<AndroidMerchantStorage>() }
    // AndroidMerchantStorage serves three interfaces, so all three lookups return the same object.
    single<ImportedProfileStore> { get<AndroidMerchantStorage>() }
    single<WhitelistCacheStore> { get<AndroidMerchantStorage>() }
    single<DnsResolver> { AndroidDnsResolver() }
    single<AppUpdater> { AndroidAppUpdater(get()) }
    // The third argument is resolved by the qualifier "applicationScope", so a binding under that
    // name must exist, or resolving SiteLauncher fails.
    single<SiteLauncher> { AndroidSiteLauncher(get(), get(), get(named("applicationScope"))) }
}
