package com.k70369.vpn.ui.web

import androidx.compose.runtime.Composable
import com.k70369.vpn.ui.theme.ChameleonVpnTheme
import com.k70369.vpn.ui.theme.K2BoosterTheme

@Composable
private fun SiteFlavorTheme(isGlobal: Boolean, content: @Composable () -> Unit) {
    // True picks ChameleonVpnTheme, false picks K2BoosterTheme; content is passed unchanged.
    if (isGlobal) ChameleonVpnTheme(content = content) else K2BoosterTheme(content = content)
}
