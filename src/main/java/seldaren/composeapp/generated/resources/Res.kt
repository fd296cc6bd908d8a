/*
 * Res is this module's entry point for resources. Its empty nested objects give each resource kind
 * a namespace that extension properties can attach to. Both path functions put this module's
 * resource directory in front of the given path before calling the Compose resources library.
 */
package seldaren.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * The opt-in is needed because both library functions used below are marked InternalResourceApi.
 */
@OptIn(InternalResourceApi::class)
object Res {
  object drawable {
  }

  object string {
  }

  object array {
  }

  object plurals {
  }

  object font {
  }

  /**
   * The path is appended unchanged, e.g. "drawable/x.png" reads
   * "composeResources/seldaren.composeapp.generated.resources/drawable/x.png".
   */
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/seldaren.composeapp.generated.resources/$path")

  /**
   * Uses the same prefix as readBytes, so "font/a.ttf" becomes
   * "composeResources/seldaren.composeapp.generated.resources/font/a.ttf". Unlike readBytes, it
   * does not suspend.
   */
  fun getUri(path: String): String =
      getResourceUri("composeResources/seldaren.composeapp.generated.resources/$path")
}
