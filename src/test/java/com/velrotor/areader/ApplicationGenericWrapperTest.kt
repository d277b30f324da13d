/*
 * Checks what the brand application sets up when it starts: the injected factories, the PIP
 * configuration with the app's own analytics delegate, the DPG tracker with its baseline consent,
 * and DPG as the first provider. It then checks that swap requests change both the provider and
 * the login screen.
 */
package com.velrotor.areader

import be.persgroep.tracking.config.InitConfigHandler
import com.velrotor.areader.analytics.DPGTrackingSDK
import com.velrotor.areader.auth.DpgAuthenticateProvider
import com.velrotor.areader.auth.DpgLoginFragment
import com.velrotor.reader.base.authenticate.AuthenticationProvider.ProviderName
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.login.LoginActivity
import com.velrotor.reader.login.StandardAuthenticationProvider
import com.velrotor.reader.login.StandardLoginFragment
import net.persgroep.pipoidcsdk.PipOidc
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationGenericWrapperTest {
    /**
     * Launches LoginActivity again each time and returns its only fragment, so each call shows the
     * screen of whichever provider is current at that moment.
     */
    private fun loginFragment() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .supportFragmentManager.fragments.single()

    @Test
    fun startInjectsRegistersDpgSetsUpPipAndTrackerAndSwapsToStandard() {
        val app = RuntimeEnvironment.getApplication() as ApplicationGenericWrapper
        assertNotNull(app.tabBarItemFactory)
        assertNotNull(app.vlModuleFactory)

        // The configuration is expected to be set once the application has started, before any
        // login screen opens.
        val pip = PipOidc.configuration!!
        assertEquals("destentor-epaper-android", pip.clientId)
        assertEquals("https://login.example.com", pip.baseUrl)
        assertEquals("NL", pip.countryCode)
        assertSame(app.analyticsDelegateDPG, pip.analyticsDelegate)

        // The DPG tracker is expected to be the last one added to the shared tracker list.
        assertSame(DPGTrackingSDK, TrackingUtilities.trackers.last())
        // Nothing is consented yet, so the SDK holds the baseline consent.
        val consent = InitConfigHandler.INSTANCE!!.trackingConsent!!
        assertTrue(consent.allowTechnical && consent.allowSite && !consent.allowTargeting)

        assertTrue(app.authenticateManager.currentProvider is DpgAuthenticateProvider)
        assertTrue(loginFragment() is DpgLoginFragment)
        // A request for the provider that is already current must leave it as it is.
        app.authenticateManager.swapAuthProviderStream.onNext(ProviderName.DPG)
        assertTrue(app.authenticateManager.currentProvider is DpgAuthenticateProvider)
        // The switch is expected to happen synchronously on onNext, because the assertion follows
        // straight after it.
        app.authenticateManager.swapAuthProviderStream.onNext(ProviderName.STANDARD)
        assertTrue(app.authenticateManager.currentProvider is StandardAuthenticationProvider)
        val standard = loginFragment()
        // Being a StandardLoginFragment is not enough, because brand fragments may extend it, so
        // the DPG fragment is ruled out explicitly.
        assertTrue(standard is StandardLoginFragment && standard !is DpgLoginFragment)
    }
}
