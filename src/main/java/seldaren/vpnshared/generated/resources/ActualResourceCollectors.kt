/*
 * Builds Res's name-keyed lookup tables for this module, one per resource kind, each on first
 * access. Collector functions fill the drawable and string tables. The string-array, plural and
 * font tables stay empty. The file-level opt-in is required because the collectors are marked
 * InternalResourceApi.
 */
@file:OptIn(InternalResourceApi::class)

package seldaren.vpnshared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.FontResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.PluralStringResource
import org.jetbrains.compose.resources.StringArrayResource
import org.jetbrains.compose.resources.StringResource

internal val Res.allDrawableResources: Map<String, DrawableResource> by
    lazy {
      mutableMapOf<String, DrawableResource>().apply {
        // The collector reads each drawable property in order to store it, so the first read of
        // this map also builds every drawable's own lazy value.
        _collectCommonMainDrawable0Resources(this)
      }
    }

internal val Res.allStringResources: Map<String, StringResource> by
    lazy {
      mutableMapOf<String, StringResource>().apply {
        _collectCommonMainString0Resources(this)
        // Both string collectors write into the same map. If a name appeared in both, the value
        // from the second call would win, because put replaces an existing entry.
        _collectCommonMainString1Resources(this)
      }
    }

internal val Res.allStringArrayResources: Map<String, StringArrayResource> by
    lazy { mutableMapOf<String, StringArrayResource>() }

internal val Res.allPluralStringResources: Map<String, PluralStringResource> by
    lazy { mutableMapOf<String, PluralStringResource>() }

internal val Res.allFontResources: Map<String, FontResource> by
    lazy { mutableMapOf<String, FontResource>() }
