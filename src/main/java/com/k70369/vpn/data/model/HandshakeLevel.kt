package com.k70369.vpn.data.model

enum class HandshakeLevel {
    BAR_1, BAR_2, BAR_3, BAR_4;

    companion object {
        /**
         * 将握手年龄（毫秒）映射到信号等级。
         * age < 0 时返回 null。
         * BAR_4 <30s  BAR_3 30~60s  BAR_2 60~120s  BAR_1 ≥120s
         */
        fun fromAgeMs(ageMs: Long): HandshakeLevel? = when {
            ageMs < 0     -> null
            // Bounds are exclusive: exactly 30_000 ms gives BAR_3, and exactly 120_000 ms gives
            // BAR_1.
            ageMs < 30_000 -> BAR_4
            ageMs < 60_000 -> BAR_3
            ageMs < 120_000 -> BAR_2
            else           -> BAR_1
        }
    }
}
