package com.k70369.vpn.domain

import com.k70369.vpn.data.model.CidrRoute
import com.k70369.vpn.data.model.TunnelProfile
import com.k70369.vpn.data.model.WhitelistTargets

/** Профиль с применённым белым списком: итоговые AllowedIPs, маршруты и исключённые IP эндпоинтов. */
data class WhitelistAppliedProfile(
    val profile: TunnelProfile,
    val whitelist: WhitelistTargets,
    val effectiveAllowedIPs: String,
    val routes: List<CidrRoute>,
    val excludedEndpointIps: Set<String> = emptySet(),
)
