package com.k70369.vpn.util

import java.util.concurrent.CancellationException

/** Like kotlin.runCatching but rethrows CancellationException so structured
 *  concurrency still cancels correctly. kotlin.runCatching swallows it. */
inline fun <T> safeRunCatching(block: () -> T): Result<T> = try {
    Result.success(block())
} catch (e: CancellationException) {
    throw e                      // ← critical: never swallow cancellation
} catch (e: Throwable) {
    Result.failure(e)
}
