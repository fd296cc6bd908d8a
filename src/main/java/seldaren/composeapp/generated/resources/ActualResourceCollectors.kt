/*
 * Gives Res one name-keyed lookup table for each resource kind. Each table is created empty the
 * first time it is read, and nothing in this file adds entries, so every lookup in them finds
 * nothing.
 */
package seldaren.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

/**
 * Because of the lazy delegate the map is built once, on first read. It is typed as a read-only
 * Map, so callers get no add or remove methods through this property.
 */
internal val Res.allDrawableResources: Map<String, DrawableResource> by
    lazy { mutableMapOf<String, DrawableResource>() }

internal val Res.allStringResources: Map<String, StringResource> by
    lazy { mutableMapOf<String, StringResource>() }

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by
    lazy { mutableMapOf<String, StringArrayResource>() }

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by
    lazy { mutableMapOf<String, PluralStringResource>() }

internal val Res.allFontResources: Map<String, FontResource> by
    lazy { mutableMapOf<String, FontResource>() }
