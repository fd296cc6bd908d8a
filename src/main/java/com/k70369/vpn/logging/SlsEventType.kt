/*
 * Event categories; toContents writes the constant name, so renaming a constant changes logged
 * values.
 */
package com.k70369.vpn.logging

enum class SlsEventType {
    Authentication,
    GetProfile,
    Connection,
    Whitelist,
    Heartbeat
}
