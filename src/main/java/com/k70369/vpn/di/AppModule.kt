/*
 * Koin bindings for the shared app objects. Each single is built lazily on first request and then
 * reused. Named qualifiers tell apart the three HTTP clients and the application scope. Injection
 * points must use the same names; for example, XRayVpnService asks for "default". Unqualified
 * get() calls resolve by type across this module and the platform and flavour modules loaded with
 * it.
 */
package com.k70369.vpn.di

import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.remote.ApiService
import com.k70369.vpn.data.remote.ClientDeviceInfoProvider
import com.k70369.vpn.data.remote.DefaultClientDeviceInfoProvider
import com.k70369.vpn.data.remote.createHttpClient
import com.k70369.vpn.data.remote.createInsecureHttpClient
import com.k70369.vpn.data.remote.createSystemDnsHttpClient
import com.k70369.vpn.data.whitelist.DefaultWhitelistCollector
import com.k70369.vpn.data.whitelist.KenApiClient
import com.k70369.vpn.data.whitelist.LastKenInfoHolder
import com.k70369.vpn.debug.DebugFeatureScreens
import com.k70369.vpn.debug.DebugServerImportEvents
import com.k70369.vpn.debug.MerchantSiteResolver
import com.k70369.vpn.debug.NoOpDebugFeatures
import com.k70369.vpn.debug.RealDebugFeatures
import com.k70369.vpn.domain.AppGateController
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController
import com.k70369.vpn.domain.connection.ConnectionPlanner
import com.k70369.vpn.domain.connection.WhitelistCollectionPort
import com.k70369.vpn.logging.SlsConfig
import com.k70369.vpn.logging.SlsLogClient
import com.k70369.vpn.logging.SlsLogger
import com.k70369.vpn.logging.SlsTelemetry
import com.k70369.vpn.ui.login.LoginViewModel
import com.k70369.vpn.ui.main.MainViewModel
import com.k70369.vpn.util.isIosPlatform
import com.k70369.vpn.whitelist.KenInfoFetcher
import com.k70369.vpn.whitelist.PublicIpProbe
import com.k70369.vpn.whitelist.PublicIpProvider
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.core.qualifier.named
import org.koin.dsl.module

/** The app's own bindings; [platformModule] and the flavour module add the rest. */
fun appModule(): Module = module {
    // SupervisorJob keeps one failing child from cancelling the other coroutines launched on the
    // application scope.
    single<CoroutineScope>(named("applicationScope")) { CoroutineScope(SupervisorJob() + Dispatchers.Default) }
    // The three clients differ only by qualifier here; asking for a name that is not bound fails
    // at resolution.
    single<HttpClient>(named("default")) { createHttpClient() }
    single<HttpClient>(named("insecure")) { createInsecureHttpClient() }
    single<HttpClient>(named("systemDns")) { createSystemDnsHttpClient() }
    single { ApiService(get(named("default")), CN_API_BASE_URL) }
    single<ClientDeviceInfoProvider> { DefaultClientDeviceInfoProvider(get()) }
    single<SlsTelemetry> {
        SlsLogger(SlsLogClient(get(named("default")), SlsConfig()), get(named("applicationScope")), get(), get())
    }
    single {
        // The onGateRaised lambda calls get() each time it runs, so the dependency is resolved
        // when a gate is raised, not when the controller is built.
        AppGateController(
            apiService = get(),
            currentVersion = AppBuildConfig.appVersion,
            isIos = isIosPlatform(),
            applicationScope = get(named("applicationScope")),
            onGateRaised = { disconnectVpn(get()) },
        )
    }
    single { ConfigImporter(get()) }
    // One debug-features instance serves both interfaces; release builds get the no-op one.
    single<DebugFeatureScreens> {
        // Decided once, when the single is first created; release builds never build
        // RealDebugFeatures.
        if (AppBuildConfig.isDebug) {
            RealDebugFeatures(get(), get(), get(), get(), get(), get(), get(), get())
        } else {
            NoOpDebugFeatures()
        }
    }
    // Resolves to the same object as DebugFeatureScreens; the cast throws ClassCastException if
    // the chosen implementation does not also implement DebugServerImportEvents.
    single<DebugServerImportEvents> { get<DebugFeatureScreens>() as DebugServerImportEvents }
    single {
        ServerListController(get(), get(), get(), get(named("applicationScope")), get(), get())
    }
    single { ConnectionSource(get(), get(), get()) }
    single { LastKenInfoHolder() }
    single { KenApiClient(get(named("default")), get(named("systemDns")), get()) }
    single { KenInfoFetcher(get(), get()) }
    single<WhitelistCollectionPort> { DefaultWhitelistCollector(get(), get(), get(), get(), get(), get()) }
    single { ConnectionPlanner(get(), get(), get()) }
    single<PublicIpProvider> { PublicIpProbe(get(named("default"))) }
    single { MerchantSiteResolver(get(), get(), get(named("insecure")), get(), get()) }
    // Both view models are built by their definition objects, which get the Koin scope and the
    // caller's parameters.
    viewModel<LoginViewModel> { params -> LoginViewModelDefinition()(this, params) }
    viewModel<MainViewModel> { params -> MainViewModelDefinition()(this, params) }
}
