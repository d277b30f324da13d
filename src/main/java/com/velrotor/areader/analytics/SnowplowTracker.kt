/*
 * Sends Snowplow page-view events when an article engagement starts or a page closes. The tracker
 * is created once, in the object's init block, from string resources, with single-event buffering
 * and session context. Both overrides funnel into trackEvent, which builds a PageView whose name
 * is a path of catalog fields and the page number. Each event carries one self-describing context
 * with app, user and consent data; consent is rendered as a pipe-joined string from three consent
 * groups.
 */
package com.velrotor.areader.analytics

import android.content.Context

import be.persgroep.tracking.TrackingEventsTransmitter

import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.EmitterConfiguration
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.emitter.BufferOption
import com.snowplowanalytics.snowplow.event.AbstractEvent
import com.snowplowanalytics.snowplow.event.PageView
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.tecnavia.epaper.st.nl.R
import com.velrotor.reader.Application
import com.velrotor.reader.base.ContextHolder
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Section
import com.velrotor.reader.base.preferences.ConsentPreferences
import com.velrotor.reader.base.tracking.AbstractTracker

import java.util.Date
import java.util.HashMap
import java.util.Locale

object SnowplowTracker : AbstractTracker() {
    private const val TAG = "SnowplowTracker"
    private val resources by lazy { ContextHolder.instance.appResources }
    private val context by lazy { ContextHolder.instance.context }

    /**
     * Assigned by initSnowplowTracker from the init block, so it exists before any override can
     * call track.
     */
    private lateinit var tracker: TrackerController
    private lateinit var brandShort: String;
    private val trackingEventsTransmitter by lazy { TrackingEventsTransmitter() }

    @JvmStatic
    val instance: SnowplowTracker by lazy { this }

    /**
     * Runs on first access to the object and resolves the lazy resources and context, so
     * ContextHolder must already be usable at that point.
     */
    init {
        initSnowplowTracker()
    }

    fun initSnowplowTracker() {
        val networkConfiguration: NetworkConfiguration =
            NetworkConfiguration(resources.getString(R.string.snowplow_collector_url), HttpMethod.POST)

        val trackerConfiguration = TrackerConfiguration(resources.getString(R.string.snowplow_app_id))
            .base64encoding(false)
            .sessionContext(true)


        // Single buffering sends each event in its own request instead of batching.
        val emitterConfiguration: EmitterConfiguration =
            EmitterConfiguration().bufferOption(BufferOption.Single)
        tracker = Snowplow.createTracker(
            context,
            resources.getString(R.string.snowplow_namespace),
            networkConfiguration,
            trackerConfiguration,
            emitterConfiguration
        )
    }

    override fun trackEngagementStart(
        source: String,
        catalog: Catalog?,
        article: Article?,
        zoomMethod: ZoomMethod
    ) {
        // A null article or an articleID of 0 reports page 0; otherwise the article's own page is
        // used.
        var pageNumber =
            if (article == null || article.articleID == 0) 0 else article.page
        trackEvent(catalog, pageNumber, article)
    }

    /**
     * Only the catalog and page reach the event; the section and duration are not sent.
     */
    override fun trackPageClosed(catalog: Catalog?, section: Section?, page: Int, duration: Long) {
        trackEvent(catalog, page, null)
    }

    private fun trackEvent(catalog: Catalog?, page: Int, article: Article?) {
        //default values
        var pageType = "article pdf"; var articleID = "";

        // An article with a non-empty externalId is reported as "article detail" with that id;
        // everything else keeps "article pdf" and an empty id.
        if (article?.externalId != null && article.externalId.length > 0) {
            pageType = "article detail"
            articleID = article.externalId
        }

        val date = Date().time

        // Null catalog fields are rendered as the text "null" by the template. For example,
        // customer "abc", folderId 12, publicationTitle "X" and page 3 give
        // "publication/pageview/abc/12/X/0/3".
        val actionName =
                 "publication/pageview/${catalog?.customer}/${catalog?.folderId}/${catalog?.publicationTitle}/0/${page}"

        val preferences = Application.getAppContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE)

        // Falls back to an empty account id when no "user_id" is stored.
        val userId = preferences.getString("user_id", "")

        val customMap = HashMap<String, Any?>().apply {
            this["appVersion"] = Application.getVersionName()
            // The brand code is uppercased with the device's default locale.
            this["brandShort"] = resources.getString(R.string.snowplow_brand_short).uppercase(Locale.getDefault())
            this["publicationDate"] = catalog?.published
            this["platform"] = "Android"
            this["product"] = "Velrotor"
            this["content"] = "Nieuws"
            this["accountId"] = userId
            this["pageNumber"] =  page
            this["pageType"] = pageType
            this["articleID"] = articleID
            this["pageSubCategory"] =  catalog?.title
            this["privacySettings"] = getTrackingOptions()
        }
        // The schema identifier comes from resources, and customMap becomes the context's data
        // payload.
        val state = SelfDescribingJson(resources.getString(R.string.snowplow_tracking_schema),customMap)

        // The action name serves as both the page URL and the title, and the true timestamp is the
        // device clock in milliseconds at build time.
        val pv: AbstractEvent = PageView(actionName)
            .pageTitle(actionName)
            .trueTimestamp(date)
        pv.contexts(listOf(state))

        logTracking(pv as PageView)

        tracker.track(pv)
    }

    /**
     * Joins the consent labels in a fixed order, adding "|" only when an earlier label was
     * written. For example, "required" plus "targeting" gives "functional|analytics|marketing",
     * only "tracking" gives "personalization", and none gives an empty string.
     */
    private fun getTrackingOptions(): String {
        val calculatedTrackingOptions : String
        val sharedPreferences = ConsentPreferences.instance()
        var appendedOptions = 0
        calculatedTrackingOptions = StringBuilder().run {
            if (sharedPreferences.isConsentGroupChecked("required")) {
                append("functional|analytics")
                appendedOptions++
            }
            if (sharedPreferences.isConsentGroupChecked("tracking")) {
                if (appendedOptions > 0) {
                    append("|")
                }
                append("personalization")
                appendedOptions++
            }

            if (sharedPreferences.isConsentGroupChecked("targeting")) {
                if (appendedOptions > 0) {
                    append("|")
                }
                append("marketing")
                appendedOptions++
            }
            toString()
        }
        return if (calculatedTrackingOptions.endsWith("|"))
            calculatedTrackingOptions.dropLast(1)
        else
            calculatedTrackingOptions
    }

    private fun logTracking(pv: PageView) {
    }

}
