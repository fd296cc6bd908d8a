package com.k70369.vpn.logging

/**
 * SLS 上报目标：请求发往 `https://{host}{resource}`，用 AccessKey 签名。
 */
data class SlsConfig(
    val host: String = "vpn-booster.cn-hangzhou.log.aliyuncs.com",
    val resource: String = "/logstores/vpn-booster/shards/lb",
    val accessKeyId: String = "sls-access-key-id",
    val accessKeySecret: String = "sls-access-key-secret",
)
