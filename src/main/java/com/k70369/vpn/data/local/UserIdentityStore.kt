/*
 * Supplies a user id taken from a device id snapshot.
 */
package com.k70369.vpn.data.local

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

interface UserIdentityStore {
    fun getOrCreateUserId(): String = deviceIdSnapshot().id

    fun deviceIdSnapshot(): DeviceIdSnapshot
}

/**
 * Needs opt-in because kotlin.uuid is experimental; returns a random hyphenated UUID string.
 */
@OptIn(ExperimentalUuidApi::class)
fun generateUserId(): String = Uuid.random().toString()
