package com.k70369.vpn.di

/**
 * CN 接口的 base URL。
 */
const val CN_API_BASE_URL = "https://backend.example"
