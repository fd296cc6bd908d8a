/*
 * Application class that registers OAID in every process but starts Koin only in the main process,
 * and only once.
 */
package com.k70369.vpn

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.k70369.vpn.data.local.OaidInitializer
import com.k70369.vpn.di.initKoin
import org.koin.android.ext.koin.androidContext
import org.koin.mp.KoinPlatformTools

class SeldaRenApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // OAID 在所有进程中都注册,先于主进程判断。
        OaidInitializer.register(this)

        // 副进程不初始化 Koin。
        if (!isMainProcess()) return
        // Koin 已启动时跳过,避免重复 startKoin。
        if (KoinPlatformTools.defaultContext().getOrNull() != null) return
        initKoin { androidContext(this@SeldaRenApplication) }
    }

    /**
     * Compares the current process name with the package name, so a secondary process such as one
     * named with a colon suffix returns false.
     */
    private fun isMainProcess(): Boolean {
        val pid = android.os.Process.myPid()
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If the process list is null or has no entry with this pid, the result is false and Koin
        // is not started.
        val current = am.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: return false
        return current == packageName
    }
}
