/*
 * Builds the login screen's view model for Koin: when invoked with a scope, it resolves six
 * dependencies from that scope and passes them to a factory function. The parameters holder is not
 * read.
 */
package com.k70369.vpn.di

import androidx.lifecycle.ViewModel
import com.k70369.vpn.data.local.ConnectionStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.RememberedCredentialsStore
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController
import com.k70369.vpn.ui.login.LoginViewModel
import com.k70369.vpn.ui.login.createLoginViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Koin 的 ViewModel 定义：从作用域取依赖，交给 createLoginViewModel 构建。
 */
class LoginViewModelDefinition : (Scope, ParametersHolder) -> ViewModel {
    /**
     * Each get resolves by type when invoked, so a missing definition for any of these types
     * throws here; argument order follows createLoginViewModel's parameter list.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): LoginViewModel = createLoginViewModel(
        scope.get<AuthRepository>(),
        scope.get<MerchantConfigStore>(),
        scope.get<ConnectionStore>(),
        scope.get<RememberedCredentialsStore>(),
        scope.get<ConnectionSource>(),
        scope.get<ServerListController>(),
    )
}
