/*
 * Drives the login screen. Remembered credentials pre-fill the initial state. A login call splits
 * the typed account at '@' and sends it to AuthRepository. On success it parses the returned
 * connection, saves the merchant config, connection data and node inbound id, and updates the
 * server list, in that order. Every outcome reaches the screen only through uiState. The top-level
 * helpers turn failures into the LoginError shown to the user, or into a raw message when debug
 * errors are enabled.
 */
package com.k70369.vpn.ui.login

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.k70369.vpn.AppBuildConfig
import com.k70369.vpn.data.local.ConnectionStore
import com.k70369.vpn.data.local.MerchantConfigStore
import com.k70369.vpn.data.local.RememberedCredentials
import com.k70369.vpn.data.local.RememberedCredentialsStore
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.remote.ErrorCode
import com.k70369.vpn.data.remote.LoginException
import com.k70369.vpn.data.repository.AuthRepository
import com.k70369.vpn.domain.ConnectionSource
import com.k70369.vpn.domain.ServerListController
import java.io.IOException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * showDebugErrors picks between raw failure text and user-facing error categories in both failure
 * paths of login.
 */
class LoginViewModel(
    private val authRepository: AuthRepository,
    private val merchantConfigStore: MerchantConfigStore,
    private val connectionStore: ConnectionStore,
    private val rememberedCredentialsStore: RememberedCredentialsStore,
    private val connectionSource: ConnectionSource,
    private val serverListController: ServerListController,
    private val showDebugErrors: Boolean = AppBuildConfig.isDebug,
) : ViewModel() {

    /**
     * A failing read is treated like having nothing stored, so the form starts empty with
     * rememberCredentials false.
     */
    private val initialCredentials = runCatching { rememberedCredentialsStore.get() }.getOrNull()

    private val _uiState = MutableStateFlow(
        LoginUiState(
            account = initialCredentials?.account.orEmpty(),
            password = initialCredentials?.password.orEmpty(),
            rememberCredentials = initialCredentials != null,
        ),
    )
    val uiState: StateFlow<LoginUiState> = _uiState.asStateFlow()

    fun login(
        account: String,
        password: String,
        rememberCredentials: Boolean = false,
    ) {
        val normalizedAccount = account.trim()
        // This check runs before any coroutine starts, so an empty form only sets an error and
        // never sets isLoading.
        if (normalizedAccount.isBlank() || password.isBlank()) {
            _uiState.update { it.copy(error = LoginError.Empty) }
            return
        }

        // For "alice@shop" the username is "alice" and the reseller is "shop". For "alice",
        // substringAfter falls back to "", so the reseller is empty.
        val username = normalizedAccount.substringBefore('@').trim()
        val reseller = normalizedAccount.substringAfter('@', "").trim()

        viewModelScope.launch {
            // A stale error from an earlier attempt is cleared here, before the request is sent.
            _uiState.update { it.copy(isLoading = true, error = null) }
            // authRepository.login yields a Result, and exactly one of onSuccess or onFailure
            // runs.
            authRepository.login(username, password, reseller)
                .onSuccess { loginInfo ->
                    val server = connectionSource.parse(loginInfo).getOrElse { error ->
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = if (showDebugErrors) {
                                    LoginError.DebugMessage(debugLoginMessage(error))
                                } else {
                                    LoginError.GenericFailure
                                },
                            )
                        }
                        return@launch
                    }
                    // Without a reseller, the username stands in as the merchant account. The key
                    // is derived from that same value, while loginAccount keeps the full trimmed
                    // input.
                    merchantConfigStore.save(
                        MerchantConfig(
                            account = reseller.ifEmpty { username },
                            key = MerchantConfig.keyForAccount(
                                reseller.ifEmpty { username },
                            ),
                            loginAccount = normalizedAccount,
                        ),
                    )
                    connectionStore.saveConnection(
                        shareLink = loginInfo.shareLink,
                        protocol = loginInfo.protocol,
                        nodeName = loginInfo.nodeName,
                        expiresAt = loginInfo.expiresAt,
                        xrayOutboundJson = loginInfo.xrayOutboundJson,
                    )
                    connectionStore.saveNodeInboundId(loginInfo.nodeInboundId)
                    serverListController.onReLogin()
                    serverListController.setPrimaryServer(server)
                    // The result is false when remembering was not requested or when saving threw.
                    // In either case the form fields are blanked below.
                    val storedRememberedCredentials = persistRememberedCredentials(
                        account = normalizedAccount,
                        password = password,
                        rememberCredentials = rememberCredentials,
                    )
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            account = if (storedRememberedCredentials) normalizedAccount else "",
                            password = if (storedRememberedCredentials) password else "",
                            rememberCredentials = storedRememberedCredentials,
                            isLoggedIn = true,
                        )
                    }
                }
                .onFailure { error ->
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            error = if (showDebugErrors) {
                                LoginError.DebugMessage(debugLoginMessage(error))
                            } else {
                                (error as? LoginException)?.code?.toLoginError()
                                    ?: if (error is IOException) LoginError.Network else LoginError.GenericFailure
                            },
                        )
                    }
                }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    fun forgetRememberedCredentials() {
        // A failure to clear storage is ignored, and the visible fields are reset anyway.
        runCatching { rememberedCredentialsStore.clear() }
        _uiState.update {
            it.copy(
                account = "",
                password = "",
                rememberCredentials = false,
            )
        }
    }

    private fun persistRememberedCredentials(
        account: String,
        password: String,
        rememberCredentials: Boolean,
    ): Boolean {
        // Unticking the option also deletes any pair saved by an earlier login, so it is not
        // pre-filled next time.
        if (!rememberCredentials) {
            runCatching { rememberedCredentialsStore.clear() }
            return false
        }
        return runCatching {
            rememberedCredentialsStore.save(
                RememberedCredentials(account = account, password = password),
            )
            true
        }.getOrDefault(false)
    }
}

/**
 * This when has no else branch, so every new ErrorCode case must be placed in one of these groups
 * for it to compile.
 */
internal fun ErrorCode.toLoginError(): LoginError = when (this) {
    ErrorCode.InvalidCredentials -> LoginError.InvalidCredentials
    // Disabled or expired account, merchant and service states all share one user-facing error.
    ErrorCode.MerchantDisabled,
    ErrorCode.AccountDisabled,
    ErrorCode.ServiceDisabled,
    ErrorCode.ServiceExpired,
    -> LoginError.MerchantDisabled

    ErrorCode.RateLimited -> LoginError.RateLimited

    // Request, server, token and session codes get no specific message at login.
    ErrorCode.InvalidRequest,
    ErrorCode.InternalError,
    is ErrorCode.Unknown,
    ErrorCode.AccountLoggedInElsewhere,
    ErrorCode.InvalidToken,
    ErrorCode.NoAuth,
    ErrorCode.TokenExpired,
    is ErrorCode.Kicked,
    -> LoginError.GenericFailure
}

/**
 * Produces the text shown in debug mode. A LoginException's debugMessage wins over its message.
 */
internal fun debugLoginMessage(error: Throwable?): String {
    if (error == null) {
        return "Unknown error"
    }
    val message =
        when (error) {
            is LoginException -> error.debugMessage ?: error.message
            else -> error.message
        }
    // A blank or missing message falls back to the exception's class name. For example, an
    // IOException with message " " yields "IOException". Anonymous classes have no simple name and
    // get "Unknown error".
    return message?.takeIf(String::isNotBlank) ?: error::class.simpleName ?: "Unknown error"
}

/** Builds the login view model with the build's own debug-error setting. */
fun createLoginViewModel(
    authRepository: AuthRepository,
    merchantConfigStore: MerchantConfigStore,
    connectionStore: ConnectionStore,
    rememberedCredentialsStore: RememberedCredentialsStore,
    connectionSource: ConnectionSource,
    serverListController: ServerListController,
): LoginViewModel = LoginViewModel(
    authRepository,
    merchantConfigStore,
    connectionStore,
    rememberedCredentialsStore,
    connectionSource,
    serverListController,
)
