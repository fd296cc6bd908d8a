/*
 * Builds the main screen's view model for Koin in two steps: it first pulls ten collaborators out
 * of the given scope into typed locals, then passes them positionally to the MainViewModel
 * constructor. The parameters holder is not read, so any injection parameters are discarded.
 */
package com.k70369.vpn.di

import androidx.lifecycle.ViewModel
import com.k70369.vpn.data.local.ConnectionStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.UserIdentityStore
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController
import com.k70369.vpn.domain.VpnManager
import com.k70369.vpn.domain.connection.ConnectionPlanner
import com.k70369.vpn.logging.SlsTelemetry
import com.k70369.vpn.ui.main.MainViewModel
import com.k70369.vpn.whitelist.PublicIpProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

class MainViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Every call repeats all ten lookups against the scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MainViewModel {
        // The declared local type is what the type-inferred get uses to pick the definition, so
        // changing it changes which dependency is retrieved.
        val authRepository: AuthRepository = scope.get()
        val vpnManager: VpnManager = scope.get()
        val merchantConfigStore: MerchantConfigStore = scope.get()
        val connectionPlanner: ConnectionPlanner = scope.get()
        val serverListController: ServerListController = scope.get()
        val connectionStore: ConnectionStore = scope.get()
        val connectionSource: ConnectionSource = scope.get()
        val userIdentityStore: UserIdentityStore = scope.get()
        val publicIpProvider: PublicIpProvider = scope.get()
        // A lookup without a definition throws before the constructor runs, so no view model is
        // created.
        val slsTelemetry: SlsTelemetry = scope.get()
        // Positional arguments: the order must match the MainViewModel constructor.
        return MainViewModel(
            authRepository,
            vpnManager,
            merchantConfigStore,
            connectionPlanner,
            serverListController,
            connectionStore,
            connectionSource,
            userIdentityStore,
            publicIpProvider,
            slsTelemetry,
        )
    }
}
