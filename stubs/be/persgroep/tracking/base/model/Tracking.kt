// Stand-in for the DPG tracking SDK, which is not served (see config/InitConfigHandler.kt).
package be.persgroep.tracking.base.model

data class TrackingConsent(
    val allowStatistical: Boolean,
    val allowMarketingAndRevenue: Boolean,
    val allowTechnical: Boolean,
    val allowTracker24: Boolean,
    val allowSite: Boolean,
    val allowNotification: Boolean,
    val allowSocialMedia: Boolean,
    val allowSocialMediaPlugins: Boolean,
    val allowTargeting: Boolean
)

class TrackingResponse(val message: String)
