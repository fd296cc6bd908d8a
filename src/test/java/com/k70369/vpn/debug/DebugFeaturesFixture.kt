/*
 * Builds a RealDebugFeatures for Robolectric tests from the app's Android stores, a CN-region
 * ConfigImporter and a MerchantSiteResolver. A single AndroidMerchantStorage fills three of the
 * constructor's parameters and also backs KenApiClient and the resolver, so data saved through
 * features is what they read. The site launcher defaults to NoOpSiteLauncher.
 */
package com.k70369.vpn.debug

import android.app.Application
import com.k70369.vpn.config.ConfigImporter
import com.k70369.vpn.data.local.AndroidDebugPreferenceStore
import com.k70369.vpn.data.local.AndroidMerchantStorage
import com.k70369.vpn.data.local.AndroidUserIdentityStore
import com.k70369.vpn.data.model.Region
import com.k70369.vpn.data.remote.createHttpClient
import com.k70369.vpn.data.remote.createInsecureHttpClient
import com.k70369.vpn.data.remote.createSystemDnsHttpClient
import com.k70369.vpn.data.whitelist.KenApiClient
import com.k70369.vpn.data.whitelist.LastKenInfoHolder
import com.k70369.vpn.ui.web.NoOpSiteLauncher
import com.k70369.vpn.ui.web.SiteLauncher
import com.k70369.vpn.whitelist.AndroidDnsResolver
import com.k70369.vpn.whitelist.KenInfoFetcher
import org.robolectric.RuntimeEnvironment

/** RealDebugFeatures over the app's own stores, importer and site resolver (CN region), joined as AppModule joins them. */
internal class DebugFeaturesFixture(siteLauncher: SiteLauncher = NoOpSiteLauncher()) {
    val app: Application = RuntimeEnvironment.getApplication()
    val storage = AndroidMerchantStorage(app)
    private val insecure = createInsecureHttpClient()
    /**
     * KenApiClient receives both the default client and the system-DNS client, and
     * AndroidDnsResolver resolves the hosts.
     */
    private val resolver = MerchantSiteResolver(
        KenInfoFetcher(KenApiClient(createHttpClient(), createSystemDnsHttpClient(), storage), AndroidDnsResolver()),
        storage,
        insecure,
        LastKenInfoHolder(),
        AndroidUserIdentityStore(app),
    )
    val features = RealDebugFeatures(
        storage, storage, storage, AndroidDebugPreferenceStore(app), Region.CN, ConfigImporter(Region.CN), resolver, siteLauncher,
    )
}
