// Stand-in for the DPG tracking SDK, which is not served: invoke creates INSTANCE with its settings, and setConsent
// keeps the consent and reports it to the listener. Nothing is sent anywhere.
package be.persgroep.tracking.config

import android.content.Context
import be.persgroep.tracking.TrackingResponseListener
import be.persgroep.tracking.base.model.TrackingConsent
import be.persgroep.tracking.base.model.TrackingResponse

enum class Environment { PRODUCTION }

enum class InitialisationOption { CLEAR_CACHE }

class Platform(val name: String)

class InitConfigHandler private constructor(
    val context: Context,
    val platform: Platform,
    val environment: Environment,
    val pgProductKey: String,
    private val listener: TrackingResponseListener,
    val initialisationOptions: List<InitialisationOption>
) {
    var trackingConsent: TrackingConsent? = null
        private set

    fun setConsent(consent: TrackingConsent) {
        trackingConsent = consent
        listener.onEvent(TrackingResponse("Consent set: $consent"))
    }

    companion object {
        var INSTANCE: InitConfigHandler? = null
            private set

        fun invoke(
            context: Context,
            platform: Platform,
            environment: Environment,
            pgProductKey: String,
            trackingResponseListener: TrackingResponseListener,
            initialisationOptions: List<InitialisationOption>
        ) {
            INSTANCE = InitConfigHandler(context, platform, environment, pgProductKey, trackingResponseListener, initialisationOptions)
        }
    }
}
