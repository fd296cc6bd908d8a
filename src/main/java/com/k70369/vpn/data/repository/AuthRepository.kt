package com.k70369.vpn.data.repository

import com.k70369.vpn.data.model.ConnectionInfo
import com.k70369.vpn.data.model.HeartbeatStatus

/**
 * Authenticates users through the backend.
 *
 * [getToken] gives the persisted app token, or null when none is stored.
 */
interface AuthRepository {
    /**
     * Outcome and errors are carried in the returned Result.
     */
    suspend fun login(username: String, password: String, resellerUsername: String): Result<ConnectionInfo>
    /**
     * RemoteVpnRepository reads this before each server request; null fails that request without
     * calling the API.
     */
    fun getToken(): String?
    fun clearToken()

    /**
     * Requests fresh connection info from the backend using the stored session.
     */
    suspend fun reconnect(): Result<ConnectionInfo>

    /**
     * Presents the current persisted session token to the backend and returns
     * its verdict (see [HeartbeatStatus]).
     *
     * [nodeInboundId] is the inbound id of the node currently in use, or null
     * when it is not known; it may be omitted.
     */
    suspend fun heartbeat(nodeInboundId: Int? = null): Result<HeartbeatStatus>
    fun isLoggedIn(): Boolean
}
