/*
 * Severity levels; toContents writes the constant name verbatim as the level value.
 */
package com.k70369.vpn.logging

enum class SlsLevel {
    INFO,
    ERROR,
    FATAL
}
