/*
 * Res is this module's entry point for resources. Its empty nested objects give each resource kind
 * a namespace, which Res.drawable uses for its extension properties. Both path functions put this
 * module's resource directory in front of the given path.
 */
package seldaren.vpnshared.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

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
   * Same prefix rule as getUri, e.g. "files/a.bin" reads
   * "composeResources/seldaren.vpnshared.generated.resources/files/a.bin".
   */
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/seldaren.vpnshared.generated.resources/$path")

  /**
   * Uses the same prefix as readBytes, so "drawable/x.png" becomes
   * "composeResources/seldaren.vpnshared.generated.resources/drawable/x.png". Unlike readBytes, it
   * does not suspend.
   */
  fun getUri(path: String): String =
      getResourceUri("composeResources/seldaren.vpnshared.generated.resources/$path")
}
