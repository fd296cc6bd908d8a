package com.k70369.vpn.testsupport

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/** Robolectric does not create manifest-declared ContentProviders at startup (a device does).
 *  The CMP resources library needs its AndroidContextProvider to have run before stringResource(). */
class ManifestProvidersRule : ExternalResource() {
    override fun before() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach { p ->
            @Suppress("UNCHECKED_CAST")
            Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority)
        }
    }
}
