package com.k70369.vpn.ui.main

/** Main screen UI state exposed as an aggregate model to Compose. */
data class MainUiState(
    val merchantAccount: String = "",
    val userPublicIp: String = "",
    val userId: String = "",
)
