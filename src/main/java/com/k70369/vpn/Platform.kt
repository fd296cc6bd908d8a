package com.k70369.vpn

/**
 * Platform abstraction for shared code.
 */
interface Platform {
    /**
     * Human-readable platform label. On Android it includes the API level.
     */
    val name: String
}
