package com.k70369.vpn.data.remote

import com.k70369.vpn.AppBuildConfig

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json

import kotlinx.serialization.json.Json

/**
 * 共用的 HttpClient 配置（contentNegotiation / logging / timeout）。
 * 平台只需自行构造基础 engine 并在 block 中调用本函数。
 */
fun HttpClientConfig<*>.configureDefaultHttpClient() {
    install(ContentNegotiation) {
        json(Json {
            // Unknown server fields are skipped instead of failing decoding.
            ignoreUnknownKeys = true
            prettyPrint = false
            // Lenient parsing also accepts loosely formatted JSON, such as unquoted strings.
            isLenient = true
        })
    }
    install(Logging) {
        logger = object : Logger {
            override fun log(message: String) {
                co.touchlab.kermit.Logger.withTag("HTTP").d(message)
            }
        }
        // Bodies are logged only in debug builds; release builds log nothing.
        level = if (AppBuildConfig.isDebug) LogLevel.BODY else LogLevel.NONE
        // Traffic to log.aliyuncs.com hosts is never logged.
        filter { it.url.host.endsWith("log.aliyuncs.com").not() }
    }
    install(HttpTimeout) {
        // 30 s caps the whole call; connect and socket idle get 15 s each.
        requestTimeoutMillis = 30_000
        connectTimeoutMillis = 15_000
        socketTimeoutMillis = 15_000
    }
}
