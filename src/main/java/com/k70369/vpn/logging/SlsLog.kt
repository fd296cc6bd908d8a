package com.k70369.vpn.logging

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

/**
 * LogGroup 中的一条日志：Log{ uint32 Time=1; repeated Content Contents=2 }。
 */
@Serializable
internal class SlsLog(
    @ProtoNumber(1) val time: Int,
    @ProtoNumber(2) val contents: List<SlsLogContent>,
)

/**
 * Content{ string Key=1; string Value=2 }; no defaults, so empty values are still written.
 */
@Serializable
internal class SlsLogContent(
    @ProtoNumber(1) val key: String,
    @ProtoNumber(2) val value: String,
)
