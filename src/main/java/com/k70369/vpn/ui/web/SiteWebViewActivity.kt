/*
 * Shows a site in a WebView whose traffic is sent to the VPN's local HTTP proxy, and checks
 * whether that really happens. onCreate reads the extras written by the companion's intent(),
 * registers the close receiver and starts the exit-IP check. It then composes a spinner until
 * applyLocalHttpProxy answers through its callback, and shows either a notice or
 * SiteWebViewScreen. The check runs on verifyScope: it calls fetchExitIp through the proxy and
 * then directly, and broadcasts a verdict string under ACTION_VERIFY. onDestroy cancels that scope
 * and unregisters the receiver.
 */
package com.k70369.vpn.ui.web

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.webkit.ProxyConfig
import androidx.webkit.ProxyController
import androidx.webkit.WebViewFeature
import com.k70369.vpn.config.StubRoute
import com.k70369.vpn.ui.theme.ChameleonVpnTheme
import com.k70369.vpn.ui.theme.K2BoosterTheme
import com.k70369.vpn.util.DebugLogger
import seldaren.vpnshared.generated.resources.Res
import seldaren.vpnshared.generated.resources.site_webview_proxy_unsupported
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.compose.resources.stringResource

/**
 * "进入站点" 的详情页 Activity —— 以独立 Activity 承载 WebView（见 [SiteWebViewScreen]）。
 *
 * **强制走 VPN**：[applyLocalHttpProxy] 在加载前给 WebView 指 VPN 本地代理（127.0.0.1:10809），
 * 代理设好后才显示 WebView；WebView 不支持代理覆盖时只显示提示，不载入。
 *
 * **可自证**：进站后异步经代理探测出口 IP，再直连取一次出口 IP 作对照，把结论以广播回报（非阻塞）。
 * 隧道出口 ≠ 直连出口 → 说明 WebView 走了 VPN。
 */
class SiteWebViewActivity : ComponentActivity() {

    /**
     * SupervisorJob stops a failed check from cancelling the scope. The Main dispatcher lets
     * sendBroadcast run on the main thread, while fetchExitIp moves its network work to IO.
     */
    private val verifyScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // 收到关闭广播（VPN 断开 / kick out）→ 关掉本页。
    private val closeReceiver = object : BroadcastReceiver() {
        // The receiver is registered as not exported, so only this app's ACTION_CLOSE broadcasts
        // arrive here. Calling finish leads to onDestroy, which unregisters it.
        override fun onReceive(context: Context, intent: Intent) {
            DebugLogger.log("EnterSite", "收到关闭广播（VPN 断开/kick-out）→ finish 站点")
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // 系统栏图标：global 包用深色图标，其余用浅色图标。
        val isGlobal = packageName.endsWith(".global")
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !isGlobal

        val url = intent.getStringExtra(EX_URL).orEmpty()
        // A blank or missing URL ends the activity before the receiver is registered, the check
        // starts or any content is set. That is why onDestroy wraps unregisterReceiver in
        // runCatching.
        if (url.isBlank()) { finish(); return }
        // Missing extras become empty strings or false. ip and cdnKey are only used when
        // useCdnAuth is true, to build the CDN prefix.
        val cdnKey = intent.getStringExtra(EX_CDN_KEY).orEmpty()
        val ip = intent.getStringExtra(EX_IP).orEmpty()
        val useCdnAuth = intent.getBooleanExtra(EX_USE_CDN_AUTH, false)
        val appUaSuffix = intent.getStringExtra(EX_UA_SUFFIX).orEmpty()

        // 注册关闭广播，收到即 finish。
        // RECEIVER_NOT_EXPORTED：仅接收本 app 内部广播。
        ContextCompat.registerReceiver(
            this, closeReceiver, IntentFilter(ACTION_CLOSE), ContextCompat.RECEIVER_NOT_EXPORTED,
        )
        // 自校验：经本地代理与直连各测一次出口 IP，结论以广播回报；异步，不阻塞加载。
        verifyExitIpThroughTunnel()

        // setProxyOverride 异步生效 → 准备好（onResult）才显示主内容，避免 WebView 未拿到代理就先发请求。
        // 不支持（WebView 版本过旧）→ 显示提示，不载入。
        setContent {
            SiteFlavorTheme(isGlobal) {
                Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                    // remember keeps both flags across recompositions. Only the proxy callback
                    // writes them, and that write makes the screen recompose.
                    var proxyReady by remember { mutableStateOf(false) }
                    var proxyUnsupported by remember { mutableStateOf(false) }
                    // LaunchedEffect(Unit) asks for the proxy override once, when this content
                    // first enters composition, not on every recomposition.
                    LaunchedEffect(Unit) {
                        applyLocalHttpProxy { supported ->
                            if (supported) proxyReady = true else proxyUnsupported = true
                        }
                    }
                    when {
                        // This branch is checked first, so the notice wins if both flags were ever
                        // set.
                        proxyUnsupported -> Box(Modifier.fillMaxSize().padding(32.dp), Alignment.Center) {
                            Text(
                                stringResource(Res.string.site_webview_proxy_unsupported),
                                textAlign = TextAlign.Center,
                            )
                        }
                        proxyReady -> {
                            // remember computes the prefix once, so its seconds timestamp stays
                            // fixed for the life of this screen. For ts=1000 and key k the prefix
                            // is "1000_" + md5("1000_k") + "|f-host|" + ip + ":, |".
                            val cdnAuthPrefix = remember { if (useCdnAuth) buildCdnAuthPrefix(ip, cdnKey) else null }
                            SiteWebViewScreen(
                                config = WebViewConfig(url = url, cdnAuthPrefix = cdnAuthPrefix, appUaSuffix = appUaSuffix),
                                onBack = { finish() },
                            )
                        }
                        else -> Box(Modifier.fillMaxSize(), Alignment.Center) { CircularProgressIndicator() }
                    }
                }
            }
        }
    }

    /**
     * WebView 走 VPN：用 ProxyController（PROXY_OVERRIDE）给 WebView 设
     * HTTP 代理指向 VPN 本地入站（[TUN_PROXY_HOST]:[TUN_PROXY_PORT]）。
     *
     * onResult 回报是否支持：不支持 PROXY_OVERRIDE → false。
     */
    private fun applyLocalHttpProxy(onResult: (Boolean) -> Unit) {
        // Without PROXY_OVERRIDE the callback gets false, so the notice is shown and the site is
        // never loaded.
        if (!WebViewFeature.isFeatureSupported(WebViewFeature.PROXY_OVERRIDE)) {
            DebugLogger.log("EnterSite", "!!! PROXY_OVERRIDE 不支持（WebView 版本过旧）→ 无法走 VPN 代理")
            onResult(false)
            return
        }
        // The only rule points at the local inbound and no bypass rules are added, so WebView
        // requests go to this proxy.
        val proxy = ProxyConfig.Builder().addProxyRule("http://$TUN_PROXY_HOST:$TUN_PROXY_PORT").build()
        runCatching {
            // The listener runs on the main executor once the override takes effect. Only then
            // does onResult(true) let the WebView be composed.
            ProxyController.getInstance().setProxyOverride(proxy, ContextCompat.getMainExecutor(this)) {
                DebugLogger.log("EnterSite", "WebView 代理已设 http://$TUN_PROXY_HOST:$TUN_PROXY_PORT")
                onResult(true)
            }
        }.onFailure { e ->
            DebugLogger.log("EnterSite", "setProxyOverride 失败: ${e.message}")
            onResult(false)   // 异常时回报 false，不载入
        }
    }

    /**
     * 自校验：经本地代理测隧道出口 IP，再直连测真实出口 IP，把对比结论以广播回报（非阻塞）。
     * 隧道出口 ≠ 直连出口 → 走了 VPN；相同 → 没走 VPN；代理不通 → 失败。
     */
    private fun verifyExitIpThroughTunnel() {
        // The proxied probe finishes before the direct one starts. Each probe tries up to three
        // URLs with an 8-second call timeout, so a verdict can take about 2 × 3 × 8 = 48 seconds.
        verifyScope.launch {
            val tunnelIp = fetchExitIp(viaProxy = true)
            val realIp = fetchExitIp(viaProxy = false)
            // A tunnel failure is reported even when the direct probe works. If the tunnel gives A
            // and the direct probe gives B with A ≠ B, the result is success; if both give A, it
            // is the warning.
            val verdict = when {
                tunnelIp == null -> "❌ 隧道探测失败（127.0.0.1:10809 不通，XRay http 入站可能没起）"
                realIp == null -> "⚠️ 隧道出口=$tunnelIp，但直连失败无法对比"
                tunnelIp != realIp -> "✅ WebView 走 VPN（隧道出口=$tunnelIp ≠ 直连真实=$realIp）"
                else -> "⚠️ 隧道出口==直连 IP（$tunnelIp）→ 没走 VPN，请检查"
            }
            // setPackage 限定本 app → 其它 app 收不到。
            sendBroadcast(Intent(ACTION_VERIFY).setPackage(packageName).putExtra(EX_VERIFY, verdict))
        }
    }

    /** 探测出口 IP（viaProxy=true 经本地代理，否则直连）。依次请求 [IP_ECHO_URLS]，取第一个有效响应；null=全败。 */
    private suspend fun fetchExitIp(viaProxy: Boolean): String? = withContext(Dispatchers.IO) {
        // A new client is built on each call. callTimeout caps the whole call, including redirects
        // and reading the body.
        val builder = okhttp3.OkHttpClient.Builder()
            .callTimeout(8, java.util.concurrent.TimeUnit.SECONDS)
            .followRedirects(true)
        if (viaProxy) {
            // HTTPS echo URLs reach the local HTTP inbound through CONNECT tunnelling.
            builder.proxy(java.net.Proxy(java.net.Proxy.Type.HTTP, java.net.InetSocketAddress(TUN_PROXY_HOST, TUN_PROXY_PORT)))
        }
        val client = builder.build()
        for (url in IP_ECHO_URLS) {
            val ip = runCatching {
                // A non-2xx response gives null after its body has been read. Exceptions such as
                // timeouts or refused connections also become null through getOrNull, and the loop
                // moves on to the next URL.
                client.newCall(okhttp3.Request.Builder().url(StubRoute.rewrite(url)).header("User-Agent", "k2net-verify").get().build())
                    .execute().use { resp -> resp.body?.string()?.trim().takeIf { resp.isSuccessful } }
            }.getOrNull()
            // A longer body, such as an HTML error page, is rejected and the next URL is tried.
            if (!ip.isNullOrBlank() && ip.length <= 45) return@withContext ip  // 非空且不超过 45 字符即采纳
        }
        // Null after all URLs fail. The verdict treats a null tunnel result as the proxy being
        // unreachable.
        null
    }

    override fun onDestroy() {
        // Cancelling the scope stops a pending check, so its broadcast is not sent after the page
        // closes.
        verifyScope.cancel()
        // The receiver is never registered when onCreate returned early on a blank URL, and
        // unregistering it would then throw.
        runCatching { unregisterReceiver(closeReceiver) }
        super.onDestroy()
    }

    companion object {
        /**
         * These keys are shared by intent() and onCreate, and both must use the same strings.
         */
        private const val EX_URL = "url"
        private const val EX_USE_CDN_AUTH = "useCdnAuth"
        private const val EX_CDN_KEY = "cdnKey"
        private const val EX_UA_SUFFIX = "uaSuffix"
        private const val EX_IP = "ip"

        // 关闭广播 action：本 Activity 收到后 finish。
        const val ACTION_CLOSE = "com.k70369.vpn.action.CLOSE_SITE_WEBVIEW"

        // 自校验结果 action：本 Activity 拿到结论后以此广播。
        const val ACTION_VERIFY = "com.k70369.vpn.action.SITE_VERIFY_RESULT"
        /**
         * Extra key in the ACTION_VERIFY broadcast; its value is the verdict string.
         */
        const val EX_VERIFY = "verdict"

        // VPN 本地 http 入站：WebView 代理与校验用 OkHttp 代理都指向这里。
        private const val TUN_PROXY_HOST = "127.0.0.1"
        /**
         * The WebView override and the OkHttp probe both use this host and port. The
         * tunnel-failure verdict text writes the address out separately, so it does not change
         * with these constants.
         */
        private const val TUN_PROXY_PORT = 10809

        // 校验用出口 IP 回显服务，依次尝试，取第一个有效响应。
        private val IP_ECHO_URLS = listOf(
            "https://api.ipify.org",
            "https://checkip.amazonaws.com",
            "https://ifconfig.me/ip",
        )

        /** 构造启动本 Activity 的 Intent（[data] 的站点信息装入 extras）。 */
        fun intent(context: Context, data: SiteLaunchData): Intent =
            Intent(context, SiteWebViewActivity::class.java).apply {
                // Every SiteLaunchData field is copied into an extra; onCreate reads them back
                // with empty or false defaults.
                putExtra(EX_URL, data.url)
                putExtra(EX_CDN_KEY, data.cdnKey)
                putExtra(EX_IP, data.ip)
                putExtra(EX_USE_CDN_AUTH, data.useCdnAuth)
                putExtra(EX_UA_SUFFIX, data.appUaSuffix)
            }
    }
}

/**
 * Picks the theme from the same package-suffix flag that sets the status-bar icons.
 */
@Composable
private fun SiteFlavorTheme(isGlobal: Boolean, content: @Composable () -> Unit) {
    if (isGlobal) ChameleonVpnTheme(content = content) else K2BoosterTheme(content = content)
}
