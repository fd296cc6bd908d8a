/*
 * Builds the app's root UI by nesting navigation inside the gate host, inside the theme.
 */
package com.k70369.vpn.ui

import androidx.compose.runtime.Composable
import com.k70369.vpn.ui.gate.AppGateHost
import com.k70369.vpn.ui.navigation.CnAppNavigation
import com.k70369.vpn.ui.theme.K2BoosterTheme

/** 全应用：主题 + 启动门 + 导航。 */
@Composable
fun AppRoot() {
    K2BoosterTheme {
        AppGateHost {
            CnAppNavigation()
        }
    }
}
