/*
 * Hilt application entry point that wires the reader's authentication and tracking at startup.
 * registerAuthProvider installs the DPG provider. onCreate then subscribes to provider-swap
 * requests, so a STANDARD request replaces the current provider with the standard one. After that
 * it initialises the PipOidc SDK and registers the DPG tracker by class name.
 */
package com.velrotor.areader

import android.util.Log

import com.tecnavia.epaper.st.nl.R
import com.velrotor.areader.auth.AnalyticsDelegateDpg
import com.velrotor.areader.auth.DpgAuthenticateProvider
import com.velrotor.reader.Application
import com.velrotor.reader.base.authenticate.AuthenticationProvider
import com.velrotor.reader.base.modules.factory.TabBarItemFactory
import com.velrotor.reader.base.modules.factory.VLModuleFactory
import com.velrotor.reader.base.tracking.TrackingUtilities
import com.velrotor.reader.login.StandardAuthenticationProvider

import dagger.hilt.android.HiltAndroidApp

import io.reactivex.rxjava3.functions.Consumer

import javax.inject.Inject

import net.persgroep.pipoidcsdk.PipOidc
import net.persgroep.pipoidcsdk.service.AnalyticsDelegate

@HiltAndroidApp(Application::class)
class ApplicationGenericWrapper : Hilt_ApplicationGenericWrapper() {

    @Inject
    lateinit var tabBarItemFactory: TabBarItemFactory

    @Inject
    lateinit var vlModuleFactory: VLModuleFactory

    private val DPG_TRACKER = "com.velrotor.areader.analytics.DPGTrackingSDK"
    private val DPG_SDK_API_KEY = "YOUR_DPG_SDK_API_KEY"

    /**
     * Init errors are caught and logged here, so a failing PipOidc setup or a missing string
     * resource does not stop onCreate from registering the tracker.
     */
    private fun setupPipSdk() {
        try {
            PipOidc.init({

                clientId = resources.getString(R.string.pip_client_id)
                baseUrl = resources.getString(R.string.pip_base_url)
                countryCode = resources.getString(R.string.country_code)
                analyticsDelegate = analyticsDelegateDPG

            },applicationContext = this)
        }catch (t: Exception) {
            Log.e("DpgPipLogin", "Error during login webview creation ${t.message} ")
        }
    }

    /**
     * Initialised during construction, before onCreate runs setupPipSdk, so PipOidc always
     * receives a non-null delegate.
     */
    val analyticsDelegateDPG: AnalyticsDelegate = AnalyticsDelegateDpg()

    override fun registerAuthProvider() {
        authenticateManager.setAuthProvider(DpgAuthenticateProvider())
    }

    override fun onCreate() {
        super.onCreate()

        // The subscription is kept for the process lifetime, and provider names other than
        // STANDARD are ignored.
        authenticateManager.swapAuthProviderStream
            .subscribe(Consumer { providerName ->
                if (providerName is AuthenticationProvider.ProviderName.STANDARD) {
                    authenticateManager.setAuthProvider(StandardAuthenticationProvider())
                }
            })

        // Runs after super.onCreate, where Hilt has injected fields and resources are available.
        setupPipSdk()

        // The tracker is named by its fully qualified class name, which must match the
        // DPGTrackingSDK object's package and name.
        TrackingUtilities.setupCustomTrackerByName(this, DPG_TRACKER)
    }
}
