/*
 * Fetches the server list and the app config from endpoints under baseUrl through the given Ktor
 * client, decoding each response body into its DTO.
 */
package com.k70369.vpn.data.remote

import com.k70369.vpn.data.remote.dto.AppConfigDto
import com.k70369.vpn.data.remote.dto.ServerListResponseDto
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.request.get
import io.ktor.client.request.header

class ApiService(
    private val client: HttpClient,
    private val baseUrl: String,
) {
    /**
     * Only this request sends the bearer token; the app-config request carries no Authorization
     * header.
     */
    suspend fun getServers(token: String): ServerListResponseDto =
        client.get("$baseUrl/servers") {
            header("Authorization", "Bearer $token")
        }.body()

    suspend fun getAppConfig(): AppConfigDto =
        // An error answer fails the call instead of reading as an all-clear config.
        client.get("$baseUrl/client/app-config") { expectSuccess = true }.body()
}
