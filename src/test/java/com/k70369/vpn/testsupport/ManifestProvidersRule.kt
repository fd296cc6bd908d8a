package com.k70369.vpn.testsupport

import android.content.ComponentName
import android.content.ContentProvider
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Robolectric does not create manifest-declared content providers; the compose resources library
 * needs its AndroidContextProvider to have run before stringResource(). The rule also registers
 * ComponentActivity, the host createComposeRule() launches, which the app manifest does not
 * declare. Order it before the compose rule.
 */
class ManifestProvidersRule : ExternalResource() {
    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { p ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority)
        }
    }
}
