package com.k70369.vpn.testsupport

import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.webkit.WebViewFactoryProvider
import androidkeystore.AndroidKeyStoreProvider
import androidx.activity.ComponentActivity
import java.lang.reflect.Proxy
import org.chromium.support_lib_glue.SupportLibReflectionUtil
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers

/**
 * The host's part of a test, what Android does before the app runs and Robolectric leaves out.
 * Robolectric does not create manifest-declared content providers; the compose resources library
 * needs its AndroidContextProvider to have run before stringResource(). The rule also registers
 * ComponentActivity, the host createComposeRule() launches, which the app manifest does not
 * declare; installs the "AndroidKeyStore" stand-in (empty for each test); has WebView hand out
 * the class loader that holds the WebView glue stand-in, as a system WebView provider would; and
 * sizes each window to what its views measured, as Android's window manager does. Robolectric
 * otherwise gives a dialog the whole display, so every frame measures it at two widths and a layout
 * that keeps state from measuring (material3's tab row) never settles.
 * Order it before the compose rule.
 */
class ManifestProvidersRule : ExternalResource() {
    override fun before() {
        System.setProperty(REQUESTED_WINDOW_SIZE, "true")
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { p ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority)
        }
        AndroidKeyStoreProvider.install()
        SupportLibReflectionUtil.proxyRules = null
        val factory = ReflectionHelpers.createDeepProxy(WebViewFactoryProvider::class.java)
        val provider = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider::class.java)) { _, method, args ->
            if (method.name == "getWebViewClassLoader") SupportLibReflectionUtil::class.java.classLoader else method.invoke(factory, *args.orEmpty())
        }
        ReflectionHelpers.setStaticField(ShadowWebView::class.java, "webViewFactoryProvider", provider)
    }

    override fun after() {
        System.clearProperty(REQUESTED_WINDOW_SIZE)
    }

    private companion object {
        const val REQUESTED_WINDOW_SIZE = "robolectric.windowManager.useRequestedSize"
    }
}
