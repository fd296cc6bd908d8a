package com.k70369.vpn.testsupport

import android.os.Looper
import com.k70369.vpn.di.initKoin
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The app's own Koin modules, started as SeldaRenApplication does, on a freshly reset stub. */
object AppKoin {
    fun start() {
        StubServer.admin("reset")
        initKoin { androidContext(RuntimeEnvironment.getApplication()) }
    }

    fun stop() {
        GlobalContext.get().get<CoroutineScope>(named("applicationScope")).cancel()
        stopKoin()
    }
}

/** Idles the main looper until [value] gives non-null, failing after [timeoutMs]. */
fun <T> awaitOnMainLooper(what: String, timeoutMs: Long = 10_000, value: () -> T?): T {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}
