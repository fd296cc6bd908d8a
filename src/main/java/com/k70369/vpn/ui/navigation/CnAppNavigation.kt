/*
 * Drives the app's top-level navigation between the splash, login and main screens, with a shared
 * snackbar host drawn over them. Repositories are resolved once from the current Koin scope and
 * captured in remembered callbacks that each screen invokes. Every navigation pops the screen it
 * leaves, so the back stack holds one top-level destination at a time.
 */
package com.k70369.vpn.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.ui.login.LoginScreen
import com.k70369.vpn.ui.main.MainScreen
import com.k70369.vpn.ui.splash.SplashScreen
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope

/** 全局 NavHost：启动页、登录页与主页之间的导航，底部显示 Snackbar。 */
@Composable
fun CnAppNavigation() {
    val navController = rememberNavController()
    val koinScope = currentKoinScope()
    // Keyed on the Koin scope, so the lookup repeats only if that scope changes, not on every
    // recomposition.
    val authRepository = remember(koinScope) { koinScope.get<AuthRepository>() }
    val merchantConfigStore = remember(koinScope) { koinScope.get<MerchantConfigStore>() }
    val snackbarHostState = remember { SnackbarHostState() }
    val snackbarScope = rememberCoroutineScope()

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        NavHost(
            navController = navController,
            startDestination = SplashRoute,
        ) {
            composable<SplashRoute> {
                val onSplashFinished = remember(authRepository, merchantConfigStore, navController) {
                    {
                        // Both checks must pass to go to MainRoute. A logged-in user whose
                        // merchant config is not configured still lands on LoginRoute.
                        val loggedIn = authRepository.isLoggedIn()
                        val merchantConfigured = merchantConfigStore.current().isConfigured
                        val target: Any = if (loggedIn && merchantConfigured) MainRoute else LoginRoute
                        navController.navigate(target) {
                            // Removing the splash entry keeps back presses from returning to it.
                            popUpTo<SplashRoute> { inclusive = true }
                        }
                    }
                }
                SplashScreen(onTimeout = onSplashFinished)
            }
            composable<LoginRoute> {
                val onLoginSuccess = remember(navController) {
                    {
                        navController.navigate(MainRoute) {
                            // Popping LoginRoute means back from the main screen leaves the app
                            // instead of reopening login.
                            popUpTo<LoginRoute> { inclusive = true }
                        }
                    }
                }
                LoginScreen(onLoginSuccess = onLoginSuccess)
            }
            composable<MainRoute> {
                val onLogout = remember(navController) {
                    {
                        navController.navigate(LoginRoute) {
                            // After logout, MainRoute is dropped so back cannot return to
                            // authenticated content.
                            popUpTo<MainRoute> { inclusive = true }
                        }
                    }
                }
                // Each message launches its own coroutine because showSnackbar suspends until the
                // snackbar is dismissed.
                val onSnackbar: (String) -> Unit = remember(snackbarScope) {
                    { message: String ->
                        snackbarScope.launch { snackbarHostState.showSnackbar(message) }
                    }
                }
                MainScreen(
                    onLogout = onLogout,
                    onReloginRequired = onSnackbar,
                )
            }
        }
        // Declared after NavHost inside the Box, so it draws above every screen at the bottom
        // edge.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
            snackbar = { data -> Snackbar(snackbarData = data) },
        )
    }
}

/**
 * Same rendering as the snackbar slot passed to SnackbarHost above.
 */
val snackbarLambda:
        @Composable
        (SnackbarData) -> Unit = { data -> Snackbar(data) }
