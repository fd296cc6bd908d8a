/*
 * Checks the debug merchant-peek dialog against a merchant config and last whitelist saved
 * directly into the fixture's storage. The key stays masked, with only its length, ports and
 * whitelist counts in full, until the reveal button is pressed. Pressing it shows the whole key
 * and removes the button.
 */
package com.k70369.vpn.debug

import android.app.Application
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.k70369.vpn.data.model.MerchantConfig
import com.k70369.vpn.data.model.WhitelistTargets
import com.k70369.vpn.testsupport.ManifestProvidersRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
// A phone-sized screen: on Robolectric's default 470dp height the dialog clips its reveal button.
@Config(application = Application::class, qualifiers = "w411dp-h891dp")
class MerchantPeekTest {
    @get:Rule(order = 0)
    val providers = ManifestProvidersRule()

    @get:Rule(order = 1)
    val compose = createComposeRule()

    private val fixture = DebugFeaturesFixture()

    @Test
    fun keyStaysMaskedUntilRevealed() {
        // The key is 20 characters long, which gives "Key len: 20". The masked form keeps the
        // first four ("stub") and the last four ("y-m1"), and here the 12 characters between them
        // show as four asterisks.
        fixture.storage.save(MerchantConfig(account = "m1", key = "stub-merchant-key-m1", kenPort = 8443, mainPort = 9443))
        // Two domains and one IPv4 address become the counts "Domains: 2" and "IPv4: 1".
        fixture.storage.saveLast(WhitelistTargets(domains = setOf("a.m1.test", "b.m1.test"), ipv4 = setOf("127.0.0.21")))
        compose.setContent { fixture.features.MerchantPeekEntry() }

        compose.onNodeWithText("Show merchant & whitelist").performClick()
        compose.onNodeWithText("stub****y-m1").assertExists()
        compose.onNodeWithText("stub-merchant-key-m1").assertDoesNotExist()
        compose.onNodeWithText("Key len: 20").assertExists()
        compose.onNodeWithText("kenPort=8443").assertExists()
        compose.onNodeWithText("mainPort=9443").assertExists()
        compose.onNodeWithText("Domains: 2").assertExists()
        compose.onNodeWithText("IPv4: 1").assertExists()

        // After the reveal, the full key appears and the button that revealed it is gone.
        compose.onNodeWithText("Show full key").performClick()
        compose.onNodeWithText("stub-merchant-key-m1").assertExists()
        compose.onNodeWithText("Show full key").assertDoesNotExist()
    }
}
