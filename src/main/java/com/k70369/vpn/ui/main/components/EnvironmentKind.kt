/*
 * Lists the three backdrop environments, and each one needs a color entry in Palettes.
 */
package com.k70369.vpn.ui.main.components

enum class EnvironmentKind {
    CITY,
    FOREST,
    DESERT,
}
