/*
 * Declares a Koin module of lazily created singletons for this flavor: the region is fixed to CN,
 * and the VPN manager and auth repository take their collaborators from the container, so other
 * loaded modules must register those types.
 */
package com.k70369.vpn.di

import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.data.repository.EmptyVpnRepository
import com.k70369.vpn.data.repository.RemoteAuthRepository
import com.k70369.vpn.data.repository.VpnRepository
import com.k70369.vpn.domain.CnVpnManager
import com.k70369.vpn.domain.VpnManager
import io.ktor.client.HttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module

val flavorVpnManagerModule = module {
    single<Region> { Region.CN }
    single<VpnManager> {
        CnVpnManager(get())
    }
    single<AuthRepository> {
        // The HttpClient is looked up by the "default" qualifier, so resolution fails if no client
        // is bound under that name.
        RemoteAuthRepository(
            client = get<HttpClient>(named("default")),
            baseUrl = "https://api.service.example",
            tokenStore = get(),
            clientDeviceInfoProvider = get(),
            sls = get(),
        )
    }
    single<VpnRepository> {
        EmptyVpnRepository()
    }
}
