/*
 * Fetches the server list from ApiService using the token held by AuthRepository, turning every
 * non-cancellation error into a failed Result.
 */
package com.k70369.vpn.data.repository

import com.k70369.vpn.data.model.VpnServer
import com.k70369.vpn.data.remote.ApiService
import com.k70369.vpn.data.remote.TokenExpiredException
import java.util.concurrent.CancellationException

class RemoteVpnRepository(
    private val apiService: ApiService,
    private val authRepository: AuthRepository
) : VpnRepository {

    // Like runCatching, but lets coroutine cancellation propagate.
    override suspend fun getServers(): Result<List<VpnServer>> = try {
        // With no stored token the call fails as TokenExpiredException before any request is sent.
        val token = authRepository.getToken() ?: throw TokenExpiredException()
        Result.success(apiService.getServers(token).servers)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }
}
