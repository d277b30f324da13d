/*
 * Bridges the app's consent preferences to the DPG tracking SDK. initTrackingSDK starts
 * InitConfigHandler at most once per process, clearing its cache, but pushes a fresh
 * TrackingConsent on every call. ConsentPreferencesHelper reads three consent groups, and the
 * outer constructTrackingConsent maps them onto the SDK's nine flags. Resources and context come
 * lazily from ContextHolder on first use.
 */
package com.velrotor.areader.analytics

import android.util.Log

import be.persgroep.tracking.TrackingResponseListener
import be.persgroep.tracking.base.model.TrackingConsent
import be.persgroep.tracking.base.model.TrackingResponse
import be.persgroep.tracking.config.Environment
import be.persgroep.tracking.config.InitConfigHandler
import be.persgroep.tracking.config.InitialisationOption
import be.persgroep.tracking.config.Platform

import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.tracking.AbstractTracker

object DPGTrackingSDK : AbstractTracker() {
    private const val TAG = "DPGTrackingSDK"
    private val resources by lazy { ContextHolder.instance.appResources }
    private val context by lazy { ContextHolder.instance.context }
    /**
     * Set only after InitConfigHandler.invoke returns, so an exception leaves it false and the
     * next call retries initialisation.
     */
    private var alreadyStarted: Boolean = false
    private const val DPG_SDK_API_KEY = "YOUR_DPG_SDK_API_KEY"

    /**
     * Returns the object itself, exposed as a static member for Java callers.
     */
    @JvmStatic
    val instance: DPGTrackingSDK by lazy { this }

    @JvmStatic
    fun initTrackingSDK() {
        val consentPreferencesHelper = ConsentPreferencesHelper(ConsentPreferences.instance())

        val initialisationOptions: MutableList<InitialisationOption> = mutableListOf()
        initialisationOptions.add(InitialisationOption.CLEAR_CACHE)


        if (!alreadyStarted) {
            InitConfigHandler.invoke(
                context = DPGTrackingSDK.context.applicationContext,
                platform = Platform(getConfigBasedOnFlavor()),
                environment = Environment.PRODUCTION,
                pgProductKey = DPG_SDK_API_KEY,
                trackingResponseListener = object : TrackingResponseListener {
                    override fun onEvent(event: TrackingResponse) {
                        Log.v(TAG, event.message)
                    }
                },
                initialisationOptions = initialisationOptions
            )
            alreadyStarted = true
        }
        Log.d(
            "DPGTrackingSDK",
            "Added (set) consent options to DPGTracker $DPGTrackingSDK"
        )
        // Runs even when the SDK was already started, so calling initTrackingSDK again after the
        // user changes preferences updates the consent; the safe call skips it when INSTANCE is
        // null.
        InitConfigHandler.INSTANCE?.setConsent(consentPreferencesHelper.getTrackingConsent())
    }
    private fun getConfigBasedOnFlavor(): String {
        return "destentornieuws"
    }

    /**
     * Maps the group "analytics" to allowAllNonEssentialToggle, "tracking" to
     * googleAnalyticsToggle and "targeting" to speedCurveToggle, then delegates to the enclosing
     * object's private builder.
     */
    class ConsentPreferencesHelper(private val consentPrefs: ConsentPreferences) {
        fun getTrackingConsent(): TrackingConsent {
            val allowAllNonEssentialToggle =
                consentPrefs.isConsentGroupChecked("analytics")
            val googleAnalyticsToggle =
                consentPrefs.isConsentGroupChecked("tracking")
            val speedCurveToggle =
                consentPrefs.isConsentGroupChecked("targeting")
            return constructTrackingConsent(
                allowAllNonEssentialToggle,
                googleAnalyticsToggle,
                speedCurveToggle
            )
        }
    }

    private fun constructTrackingConsent(
        allowAllNonEssentialToggle: Boolean,
        googleAnalyticsToggle: Boolean,
        speedCurveToggle: Boolean
    ): TrackingConsent {
        // Baseline when no group is checked: technical, site and social media are allowed, and
        // everything else is denied.
        var toSendDPGConsent = TrackingConsent(
            allowStatistical = false,
            allowMarketingAndRevenue = false,
            allowTechnical = true,
            allowTracker24 = false,
            allowSite = true,
            allowNotification = false,
            allowSocialMedia = true,
            allowSocialMediaPlugins = false,
            allowTargeting = false
        )
        if (allowAllNonEssentialToggle) {
            toSendDPGConsent = toSendDPGConsent.copy(allowTechnical = true)
        }
        // The tracking group on its own adds only social media plugins.
        if (googleAnalyticsToggle) {
            toSendDPGConsent = toSendDPGConsent.copy(allowSocialMediaPlugins = true)
        }
        // The targeting group on its own adds notifications and targeting.
        if (speedCurveToggle) {
            toSendDPGConsent = toSendDPGConsent.copy(
                allowNotification = true,
                allowTargeting = true
            )
        }
        // With both tracking and targeting checked, all nine flags become true whatever the
        // analytics group says. For example, tracking alone gives the baseline plus plugins, while
        // tracking plus targeting gives every flag true.
        if (googleAnalyticsToggle && speedCurveToggle) {
            toSendDPGConsent = toSendDPGConsent.copy(
                allowStatistical = true,
                allowMarketingAndRevenue = true,
                allowTechnical = true,
                allowTracker24 = true,
                allowSite = true,
                allowNotification = true,
                allowSocialMedia = true,
                allowSocialMediaPlugins = true,
                allowTargeting = true
            )
        }
        return toSendDPGConsent
    }

}
