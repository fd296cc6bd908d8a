/*
 * Declares this module's drawables as lazy extension properties on Res.drawable and lists them for
 * the lookup table. On first read, each property builds a DrawableResource whose id is "drawable:"
 * followed by its name. That resource holds a single ResourceItem with no qualifiers, so the same
 * file serves every configuration. The collector at the end reads each property and stores it
 * under its bare name.
 */
@file:OptIn(InternalResourceApi::class)

package seldaren.vpnshared.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi

/**
 * Each item path below is MD, then "drawable/", then the file name, so the shield icon resolves to
 * MD + "drawable/k2_booster_shield.png".
 */
private const val MD: String = "composeResources/seldaren.vpnshared.generated.resources/"

internal val Res.drawable.compose_multiplatform: DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource(
  "drawable:compose_multiplatform",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/compose-multiplatform.xml", -1, -1),
    )
)
    }

/**
 * compose_multiplatform points at an XML file, while this drawable and the ones after it point at
 * PNG files.
 */
internal val Res.drawable.k2_booster_eye_hidden: DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource(
  "drawable:k2_booster_eye_hidden",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/k2_booster_eye_hidden.png", -1, -1),
    )
)
    }

internal val Res.drawable.k2_booster_eye_visible: DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource(
  "drawable:k2_booster_eye_visible",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/k2_booster_eye_visible.png", -1, -1),
    )
)
    }

internal val Res.drawable.k2_booster_logout: DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource(
  "drawable:k2_booster_logout",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/k2_booster_logout.png", -1, -1),
    )
)
    }

internal val Res.drawable.k2_booster_shield: DrawableResource by lazy {
      org.jetbrains.compose.resources.DrawableResource(
  "drawable:k2_booster_shield",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(),
    "${MD}drawable/k2_booster_shield.png", -1, -1),
    )
)
    }

/**
 * Callers must opt in to InternalResourceApi to use this function, which the collector file does
 * at file level.
 */
@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  // Map keys drop the "drawable:" prefix that each resource id carries. Lookups in
  // allDrawableResources must therefore use names such as "k2_booster_logout".
  map.put("compose_multiplatform", Res.drawable.compose_multiplatform)
  map.put("k2_booster_eye_hidden", Res.drawable.k2_booster_eye_hidden)
  map.put("k2_booster_eye_visible", Res.drawable.k2_booster_eye_visible)
  map.put("k2_booster_logout", Res.drawable.k2_booster_logout)
  map.put("k2_booster_shield", Res.drawable.k2_booster_shield)
}
