/*
 * Renders the main VPN screen and connects it to MainViewModel. The view model's flows are
 * collected as Compose state, and the connection state drives the colours, the shield hint and
 * which controls are enabled. Three long-lived effects listen for view model events. One handles
 * relogin reasons, one handles error events and one handles server-load errors, and all three
 * report through a single SnackbarHostState or the navigation callbacks. A debug toggle, valid
 * only in debug builds, switches the layout from a centred fixed page to a scrolling page with
 * extra debug entries. Every logout path calls viewModel.logout() before onLogout().
 */
package com.k70369.vpn.ui.main

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.data.model.VpnState
import com.k70369.vpn.debug.DebugFeatureScreens
import com.k70369.vpn.domain.VpnManager
import com.k70369.vpn.ui.StatusBarIconAppearance
import com.k70369.vpn.ui.icons.K2LockIcon
import com.k70369.vpn.ui.icons.K2MenuIcon
import com.k70369.vpn.ui.main.components.AccountInfoCard
import com.k70369.vpn.ui.main.components.CnStatusHeader
import com.k70369.vpn.ui.main.components.K2BoosterShieldButton
import com.k70369.vpn.ui.main.components.ServerDropdownCard
import com.k70369.vpn.ui.theme.BrandConnectedBg
import com.k70369.vpn.ui.theme.DarkSlate
import com.k70369.vpn.ui.theme.LightBackground
import com.k70369.vpn.ui.theme.MediumSlate
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.cn_app_name
import seldaren.vpnshared.generated.resources.cn_content_description_logout
import seldaren.vpnshared.generated.resources.cn_select_server
import seldaren.vpnshared.generated.resources.cn_security_badge
import seldaren.vpnshared.generated.resources.cn_shield_hint_connected
import seldaren.vpnshared.generated.resources.cn_shield_hint_connecting
import seldaren.vpnshared.generated.resources.cn_shield_hint_idle
import seldaren.vpnshared.generated.resources.error_contact_support
import seldaren.vpnshared.generated.resources.k2_booster_logout
import seldaren.vpnshared.generated.resources.kick_account_disabled
import seldaren.vpnshared.generated.resources.kick_forced_offline
import seldaren.vpnshared.generated.resources.kick_logged_in_elsewhere
import seldaren.vpnshared.generated.resources.kick_service_disabled
import seldaren.vpnshared.generated.resources.kick_service_expired
import seldaren.vpnshared.generated.resources.merchant_missing_redirect
import seldaren.vpnshared.generated.resources.session_invalid_redirect
import seldaren.vpnshared.generated.resources.whitelist_empty_warning
import org.jetbrains.compose.resources.painterResource
import org.jetbrains.compose.resources.stringResource
import org.koin.compose.currentKoinScope
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun MainScreen(
    onLogout: () -> Unit,
    onReloginRequired: (String) -> Unit,
    viewModel: MainViewModel = koinViewModel()
) {
    // Each collectAsState subscribes for as long as the screen is composed. A change in any of
    // these flows recomposes the whole screen.
    val uiState by viewModel.uiState.collectAsState()
    val servers by viewModel.servers.collectAsState()
    val selectedServer by viewModel.selectedServer.collectAsState()
    val serverLoadError by viewModel.serverLoadError.collectAsState()
    val vpnState by viewModel.vpnState.collectAsState()

    // The host is remembered, so its snackbar queue survives recomposition. The effects below and
    // the SnackbarHost at the bottom of the Box all share this one instance.
    val snackbarHostState = remember { SnackbarHostState() }

    // This uses plain remember, so the sheet starts closed again whenever MainScreen leaves and
    // re-enters composition.
    var showSettings by remember { mutableStateOf(false) }

    // These strings are resolved here because stringResource is composable and cannot be called
    // inside the collecting coroutines below, which capture these values instead.
    val whitelistWarningText = stringResource(Res.string.whitelist_empty_warning)
    val genericFailureText = stringResource(Res.string.error_contact_support)
    val merchantMissingText = stringResource(Res.string.merchant_missing_redirect)
    val sessionInvalidText = stringResource(Res.string.session_invalid_redirect)
    val forcedOfflineText = stringResource(Res.string.kick_forced_offline)
    val accountDisabledText = stringResource(Res.string.kick_account_disabled)
    val serviceDisabledText = stringResource(Res.string.kick_service_disabled)
    val serviceExpiredText = stringResource(Res.string.kick_service_expired)
    val loggedInElsewhereText = stringResource(Res.string.kick_logged_in_elsewhere)

    val koinScope = currentKoinScope()
    // Keyed on the Koin scope, so the lookup runs once per scope rather than on every
    // recomposition.
    val debugFeatureScreens = remember(koinScope) { koinScope.get<DebugFeatureScreens>() }
    val showDebugUi by debugFeatureScreens.showDebugUi.collectAsState()
    // Debug UI appears only when both the build flag and the runtime toggle are true. In a release
    // build the toggle has no effect on layout.
    val uiDebug = AppBuildConfig.isDebug && showDebugUi
    // Keyed on uiDebug, so the view model is told the initial value on first composition and then
    // every change after that.
    LaunchedEffect(uiDebug) {
        viewModel.onDebugUiVisibilityChanged(uiDebug)
    }

    // Resolved once per scope in the same way as the debug screens, then handed to
    // HandleVpnPermission on each composition.
    val vpnManager = remember(koinScope) { koinScope.get<VpnManager>() }

    HandleVpnPermission(vpnManager)

    // Paired with the ON_PAUSE effect below. The view model receives a foreground call on every
    // resume and a background call on every pause.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        viewModel.onAppForeground()
    }

    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE) {
        viewModel.onAppBackground()
    }

    // Only CONNECTED counts. Transitional states such as CONNECTING or DISCONNECTING keep the
    // light colours.
    val isConnected = vpnState == VpnState.CONNECTED

    // Colour changes fade over 500 ms. Because the target flips with isConnected, a quick
    // connect-then-drop animates toward one colour and then back.
    val backgroundColor by animateColorAsState(
        targetValue = if (isConnected) BrandConnectedBg else LightBackground,
        animationSpec = tween(500),
        label = "backgroundColor"
    )

    val topBarTextColor by animateColorAsState(
        targetValue = if (isConnected) Color.White else DarkSlate,
        animationSpec = tween(500),
        label = "topBarTextColor"
    )

    // Receives true on the light background and false on the connected background, so it flips
    // together with the colours above.
    StatusBarIconAppearance(!isConnected)

    // Collected once for the screen's lifetime, so the messages are the strings resolved at first
    // composition. Any reason not listed falls back to the forced-offline text. Every reason
    // clears the session and calls onLogout before onReloginRequired.
    LaunchedEffect(Unit) {
        // Reasons are handled one at a time in arrival order, and each one runs the full
        // logout-and-redirect sequence.
        viewModel.reloginRequired.collect { reason ->
            val message = when (reason) {
                MainReloginReason.MerchantMissing -> merchantMissingText
                MainReloginReason.SessionInvalid -> sessionInvalidText
                MainReloginReason.AccountDisabled -> accountDisabledText
                MainReloginReason.ServiceDisabled -> serviceDisabledText
                MainReloginReason.ServiceExpired -> serviceExpiredText
                MainReloginReason.LoggedInElsewhere -> loggedInElsewhereText
                else -> forcedOfflineText
            }
            // The order matters. The session is cleared first, then the caller navigates away, and
            // only then is the relogin message passed on.
            viewModel.logout()
            onLogout()
            onReloginRequired(message)
        }
    }

    LaunchedEffect(Unit) {
        // showSnackbar suspends until dismissal, so errors arriving in quick succession are shown
        // one after another rather than stacked. VpnConnect shows its reason, WhitelistEmpty gets
        // its own text, and every other error gets the generic support message.
        viewModel.errorEvent.collect { error ->
            when (error) {
                is MainError.VpnConnect -> snackbarHostState.showSnackbar(error.reason)
                // Matched by equality as a single object, unlike VpnConnect, which is matched by
                // type so its reason field can be read.
                MainError.WhitelistEmpty ->
                    snackbarHostState.showSnackbar(whitelistWarningText)
                else -> snackbarHostState.showSnackbar(genericFailureText)
            }
        }
    }

    // Keyed on the error value. If a new error replaces the old one while its snackbar is still
    // showing, the effect restarts, and the cancelled run never reaches clearServerLoadError.
    LaunchedEffect(serverLoadError) {
        // Both null and blank strings are skipped, so an empty error never shows an empty
        // snackbar.
        if (!serverLoadError.isNullOrBlank()) {
            snackbarHostState.showSnackbar(serverLoadError!!)
            // Called only after the snackbar is dismissed, because showSnackbar suspends until
            // then.
            viewModel.clearServerLoadError()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.TopStart
    ) {
        // Scrolling is added only in debug mode, where the extra entries can exceed the screen
        // height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .then(if (uiDebug) Modifier.verticalScroll(rememberScrollState()) else Modifier)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The menu button only sets the flag. The sheet itself is drawn after the Box, at
                // the end of this function.
                IconButton(
                    onClick = { showSettings = true },
                    modifier = Modifier.size(40.dp)
                ) {
                    K2MenuIcon(
                        color = topBarTextColor,
                        size = 24.dp
                    )
                }

                Text(
                    text = stringResource(Res.string.cn_app_name),
                    color = topBarTextColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.5.sp
                )

                // Logs out immediately with no confirmation, in the same order as the relogin
                // path: view model first, then the caller.
                IconButton(
                    onClick = {
                        viewModel.logout()
                        onLogout()
                    },
                    modifier = Modifier.size(40.dp)
                ) {
                    Image(
                        painter = painterResource(Res.drawable.k2_booster_logout),
                        contentDescription = stringResource(Res.string.cn_content_description_logout),
                        modifier = Modifier
                            .size(26.dp)
                            .graphicsLayer { alpha = 0.9f },
                        colorFilter = ColorFilter.tint(topBarTextColor)
                    )
                }
            }

            // Normally weight(1f) gives this column all the height left between the top bar and
            // the bottom column, and Center keeps the shield vertically centred. Inside a vertical
            // scroll the available height is unbounded, so debug mode swaps the weight for fixed
            // padding and top alignment.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(
                        if (uiDebug) Modifier.padding(top = 24.dp, bottom = 16.dp)
                        else Modifier.weight(1f)
                    )
                    .padding(horizontal = 24.dp),
                verticalArrangement = if (uiDebug) Arrangement.Top else Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CnStatusHeader(state = vpnState)

                Spacer(modifier = Modifier.height(40.dp))

                // The shield stays disabled until a server is selected. For example, with an empty
                // server list selectedServer is null and the button cannot be toggled.
                K2BoosterShieldButton(
                    state = vpnState,
                    onToggle = { viewModel.toggleVpn() },
                    enabled = selectedServer != null
                )

                Spacer(modifier = Modifier.height(28.dp))

                // CONNECTING, PREPARING_WHITELIST and DISCONNECTING share the in-progress hint.
                // Every other non-connected state, such as DISCONNECTED or ERROR, falls to the
                // idle hint.
                Text(
                    text = stringResource(
                        when (vpnState) {
                            VpnState.CONNECTED -> Res.string.cn_shield_hint_connected
                            VpnState.CONNECTING,
                            VpnState.PREPARING_WHITELIST,
                            VpnState.DISCONNECTING -> Res.string.cn_shield_hint_connecting
                            else -> Res.string.cn_shield_hint_idle
                        }
                    ),
                    color = if (isConnected) Color.White.copy(alpha = 0.7f) else MediumSlate,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                    letterSpacing = 0.2.sp
                )
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (uiDebug) {
                    Text(
                        text = stringResource(Res.string.cn_select_server),
                        color = if (isConnected) Color.White.copy(alpha = 0.7f) else MediumSlate,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The server can be changed only from DISCONNECTED or ERROR. In CONNECTED or
                    // any transitional state the dropdown is disabled.
                    val isServerSelectorEnabled = vpnState == VpnState.DISCONNECTED || vpnState == VpnState.ERROR
                    ServerDropdownCard(
                        selectedServer = selectedServer,
                        servers = servers,
                        enabled = isServerSelectorEnabled,
                        onServerSelected = { viewModel.selectServer(it) }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // These debug entries and the debug panel further down are composed only when
                    // uiDebug is true, so release builds never show them.
                    debugFeatureScreens.ImportProfileEntry()
                    debugFeatureScreens.ClearImportedProfilesEntry()
                    debugFeatureScreens.MerchantPeekEntry()
                    debugFeatureScreens.EnterSiteEntry(connected = isConnected)
                    Spacer(modifier = Modifier.height(16.dp))
                }

                // Arguments are passed by position. Their order must match AccountInfoCard's
                // parameter order, or values of the same type would be silently swapped.
                AccountInfoCard(
                    uiState.merchantAccount,
                    uiState.userPublicIp,
                    uiState.userId,
                    selectedServer,
                    vpnState,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(24.dp))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    K2LockIcon(
                        color = if (isConnected) Color.White.copy(alpha = 0.6f) else MediumSlate,
                        size = 13.dp
                    )
                    Spacer(Modifier.size(8.dp))
                    Text(
                        text = stringResource(Res.string.cn_security_badge),
                        color = if (isConnected) Color.White.copy(alpha = 0.7f) else MediumSlate,
                        fontSize = 12.sp
                    )
                }

                if (uiDebug) {
                    Spacer(modifier = Modifier.height(24.dp))
                    debugFeatureScreens.DebugPanel(modifier = Modifier.fillMaxWidth())
                }
            }
        }

        // Placed last in the Box, so it draws above both columns and sits at the bottom centre
        // regardless of scroll position.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter),
            snackbar = { data -> Snackbar(snackbarData = data) }
        )
    }

    // Drawn outside the Box, so the sheet is not affected by the background colour or the scroll.
    // The sheet's logout closes the sheet first, then follows the same view-model-then-caller
    // order. Changing the debug switch writes to the flow collected for showDebugUi above, which
    // recomputes uiDebug and changes the layout.
    if (showSettings) {
        SettingsBottomSheet(
            onDismiss = { showSettings = false },
            account = uiState.merchantAccount,
            showDebugUi = showDebugUi,
            onShowDebugUiChange = debugFeatureScreens::setShowDebugUi,
            onLogout = {
                showSettings = false
                viewModel.logout()
                onLogout()
            },
        )
    }
}

/** The default snackbar content. */
internal val snackbarLambda: @Composable (SnackbarData) -> Unit = { Snackbar(it) }
