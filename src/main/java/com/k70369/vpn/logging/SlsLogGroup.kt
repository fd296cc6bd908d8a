/*
 * Protobuf-serializable batch of log entries sharing one topic and source.
 */
package com.k70369.vpn.logging

import kotlinx.serialization.Serializable
import kotlinx.serialization.protobuf.ProtoNumber

@Serializable
internal class SlsLogGroup(
    @ProtoNumber(1) val logs: List<SlsLog> = emptyList(),
    @ProtoNumber(3) val topic: String = "",
    @ProtoNumber(4) val source: String = "",
)
