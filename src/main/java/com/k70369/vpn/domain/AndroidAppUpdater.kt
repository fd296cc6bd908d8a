/*
 * Downloads an APK from the first URL in a list that works, writes it into a PackageInstaller
 * session and commits it; the system reports the outcome as a broadcast, which the receiver
 * registered in init passes to handleInstallStatus. Every stage reports through one StateFlow:
 * Idle, then Downloading with a percent, then Installing, then back to Idle on success or Failed
 * with a message. Downloads run in a background IO scope, while the install result arrives through
 * the broadcast receiver.
 */
package com.k70369.vpn.domain

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInstaller
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import com.k70369.vpn.util.DebugLogger
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Android 实现：多 URL 依次下载 APK → PackageInstaller 会话安装。
 * 未授权「安装未知应用」时跳授权页并提示。
 */
class AndroidAppUpdater(private val context: Context) : AppUpdater {

    companion object {
        private const val TAG = "AppUpdate"
        /**
         * The same action string is used in the receiver's filter and in the PendingIntent given
         * to commit, so the two must stay equal or install results are never received.
         */
        private const val ACTION_INSTALL_STATUS = "com.k70369.vpn.action.INSTALL_STATUS"
    }

    private val _progress = MutableStateFlow<UpdateProgress>(UpdateProgress.Idle)
    override val progress: StateFlow<UpdateProgress> = _progress.asStateFlow()

    /**
     * SupervisorJob keeps the scope alive after a failed child, so later startUpdate calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * callTimeout limits the whole call, body read included, so a download running past 120
     * seconds throws and the next URL is tried.
     */
    private val http = OkHttpClient.Builder().callTimeout(120, TimeUnit.SECONDS).build()

    init {
        // 动态注册安装结果接收器（不导出）
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent?) {
                if (intent != null) handleInstallStatus(intent)
            }
        }
        // Not exported, so the broadcast it receives is the one the app addresses to its own
        // package through the PendingIntent.
        ContextCompat.registerReceiver(
            context, receiver,
            IntentFilter(ACTION_INSTALL_STATUS),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun startUpdate(downloadUrls: List<String>) {
        val p = _progress.value
        // Ignores repeat calls while a download or install is running; Idle and Failed both allow
        // a new start.
        if (p is UpdateProgress.Downloading || p == UpdateProgress.Installing) return

        // 未经「安装未知应用」授权 → 跳设置对应页
        val pm = context.packageManager
        if (!pm.canRequestPackageInstalls()) {
            DebugLogger.log(TAG, "未授权安装未知应用 → 跳系统授权页")
            runCatching {
                context.startActivity(
                    Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${context.packageName}"),
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                )
            }
            // Failed here only asks the user to retry after granting the permission; nothing is
            // downloaded.
            _progress.value = UpdateProgress.Failed("请先在系统授权「安装未知应用」后重试")
            return
        }

        // Returns at once; the download and the session writes run on the IO dispatcher.
        scope.launch {
            val apk = downloadApk(downloadUrls)
            if (apk == null) {
                _progress.value = UpdateProgress.Failed("下载失败，请重试")
                return@launch
            }
            installApk(apk)
        }
    }

    /** 依次尝试 urls，返回首个下载成功的 APK file。 */
    private fun downloadApk(urls: List<String>): File? {
        // Every URL writes to the same file, and outputStream truncates it, so a partial earlier
        // attempt is overwritten.
        val out = File(context.filesDir, "update.apk")
        // Blank entries are skipped; if no entry is usable, the result is null and the caller
        // reports a download failure.
        for (url in urls.filter { it.isNotBlank() }) {
            _progress.value = UpdateProgress.Downloading(0)
            val ok = runCatching {
                http.newCall(Request.Builder().url(url).get().build()).execute().use { resp ->
                    if (!resp.isSuccessful) {
                        DebugLogger.log(TAG, "下载 $url HTTP ${resp.code}")
                        return@use false
                    }
                    val body = resp.body ?: return@use false
                    // contentLength is -1 when the length is unknown, and then the progress stays
                    // at 0 until the copy ends.
                    val total = body.contentLength()
                    out.outputStream().use { sink ->
                        body.byteStream().use { src ->
                            val buf = ByteArray(64 * 1024)
                            var done = 0L
                            while (true) {
                                val n = src.read(buf)
                                if (n == -1) break
                                sink.write(buf, 0, n)
                                done += n
                                if (total > 0) {
                                    // The multiply is done on Long to avoid overflow, e.g. 3 MB
                                    // done of 12 MB gives 25.
                                    _progress.value =
                                        UpdateProgress.Downloading(((done * 100) / total).toInt())
                                }
                            }
                        }
                    }
                    true
                }
            }.getOrElse { e ->
                DebugLogger.log(TAG, "下载 $url 失败: ${e.message}")
                false
            }
            // A successful response with an empty body is treated as a failure, and the next URL
            // is tried.
            if (ok && out.length() > 0) {
                DebugLogger.log(TAG, "APK 下载完成 ${out.length()}B from $url")
                return out
            }
        }
        return null
    }

    /** 通过 PackageInstaller 会话写入并提交 APK，结果经广播回到 handleInstallStatus。 */
    private fun installApk(apk: File) {
        _progress.value = UpdateProgress.Installing
        try {
            val installer = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(
                PackageInstaller.SessionParams.MODE_FULL_INSTALL,
            )
            // The session id is also the PendingIntent request code, so each session gets its own
            // PendingIntent.
            val sid = installer.createSession(params)
            installer.openSession(sid).use { session ->
                session.openWrite("base.apk", 0, apk.length()).use { sink ->
                    apk.inputStream().use { it.copyTo(sink) }
                    // fsync flushes the written bytes to the session before it is committed.
                    session.fsync(sink)
                }
                val intent = Intent(ACTION_INSTALL_STATUS)
                    .setPackage(context.packageName)
                val pending = PendingIntent.getBroadcast(
                    context, sid, intent,
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
                // commit gives no result itself; progress stays Installing until the status
                // broadcast arrives.
                session.commit(pending.intentSender)
            }
            DebugLogger.log(TAG, "PackageInstaller commit，等待系统确认页")
        } catch (e: Throwable) {
            DebugLogger.log(TAG, "安装失败: ${e.message}")
            _progress.value = UpdateProgress.Failed("安装失败: ${e.message}")
        }
    }

    /** 安装结果回包；PENDING_USER_ACTION 时拉起系统确认页。 */
    private fun handleInstallStatus(intent: Intent) {
        // A missing status defaults to Int.MIN_VALUE and ends up in the failure branch.
        val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            Int.MIN_VALUE,
        )
        when (status) {
            // Progress stays Installing while the confirmation screen is shown; the final status
            // comes in a later broadcast.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                val confirm = IntentCompat.getParcelableExtra(
                    intent, Intent.EXTRA_INTENT, Intent::class.java,
                )
                confirm?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A failure to open the screen is only logged and leaves the progress unchanged.
                runCatching { context.startActivity(confirm) }
                    .onFailure { DebugLogger.log(TAG, "拉起安装确认页失败: ${it.message}") }
            }
            PackageInstaller.STATUS_SUCCESS -> {
                DebugLogger.log(TAG, "安装成功")
                // Returning to Idle allows startUpdate to run again.
                _progress.value = UpdateProgress.Idle
            }
            else -> {
                val msg = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                DebugLogger.log(TAG, "安装结束 status=$status msg=$msg")
                // The raw status code is put in the message shown to the user; the system's text
                // goes only to the log.
                _progress.value = UpdateProgress.Failed("安装未完成（$status）")
            }
        }
    }
}
