/*
 * Tests the Snowplow tracker and the DPG tracking SDK against the consent_preferences and
 * user_preferences files. It covers the tracker's setup, the page URL and single context entity
 * attached to each page view, and how checked consent groups become the privacySettings string. It
 * also checks how the same groups map to the SDK's consent flags each time the SDK is initialised
 * again.
 */
package com.velrotor.areader.analytics

import be.persgroep.tracking.base.model.TrackingConsent
import be.persgroep.tracking.config.Environment
import be.persgroep.tracking.config.InitConfigHandler
import be.persgroep.tracking.config.InitialisationOption
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.emitter.BufferOption
import com.snowplowanalytics.snowplow.event.PageView
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.tracking.AbstractTracker.ZoomMethod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SnowplowAndDpgConsentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val catalog = Catalog("ds", "ds_20200315", "Krant", "12", "Editie Zwolle", "Zwolle", "2020-03-15")

    private fun consent(vararg groups: String) {
        // clear is applied before the puts whatever the call order, so only the listed groups stay
        // checked, and commit writes them before the next track call reads them.
        app.getSharedPreferences("consent_preferences", 0).edit().clear().apply { groups.forEach { putBoolean(it, true) } }.commit()
    }

    /**
     * The cast fails unless the latest event recorded by the default tracker is a page view.
     */
    private fun lastView() = Snowplow.defaultTracker!!.events.last() as PageView

    /**
     * Each view is expected to carry exactly one context entity, whose data map holds the custom
     * fields.
     */
    private fun lastData() = lastView().contexts.single().data as Map<*, *>

    @Test
    fun pageAndArticleViewsReachTheTrackerWithTheirContext() {
        // accountId is expected to come from the user_id key, not from the stored username.
        app.getSharedPreferences("user_preferences", 0).edit().putString("user_id", "u-7").commit()
        consent("required", "targeting")
        // A null section, page 6 and a duration of 1000 go in; the expected URL is built from the
        // catalog's customer, folderId and publicationTitle, then 0, then the page.
        SnowplowTracker.instance.trackPageClosed(catalog, null, 6, 1000)
        val tracker = Snowplow.defaultTracker!!
        assertEquals(listOf("destentor", "https://collector.example.com", HttpMethod.POST, "destentor-epaper", BufferOption.Single),
            listOf(tracker.namespace, tracker.network.endpoint, tracker.network.method, tracker.tracker.appId, tracker.emitter.bufferOption))
        assertEquals("publication/pageview/ds/12/Editie Zwolle/0/6", lastView().pageUrl)
        assertEquals("iglu:com.example/epaper_page_view/jsonschema/1-0-0", lastView().contexts.single().schema)
        // With required and targeting checked, the privacySettings value is functional and
        // analytics from required plus marketing from targeting; brandShort is the customer in
        // upper case and pageSubCategory is the catalog title.
        assertEquals(mapOf("appVersion" to "19.34.0", "brandShort" to "DS", "publicationDate" to "2020-03-15",
            "platform" to "Android", "product" to "Velrotor", "content" to "Nieuws", "accountId" to "u-7", "pageNumber" to 6,
            "pageType" to "article pdf", "articleID" to "", "pageSubCategory" to "Zwolle",
            "privacySettings" to "functional|analytics|marketing"), lastData())

        SnowplowTracker.instance.trackEngagementStart("tap", catalog, Article(5, 3, "Titel", "ext-9"), ZoomMethod.PINCH)
        // An article with an external id reports its own page, the article detail type and that
        // id.
        assertEquals(listOf(3, "article detail", "ext-9"), listOf("pageNumber", "pageType", "articleID").map { lastData()[it] })
        SnowplowTracker.instance.trackEngagementStart("tap", catalog, Article(0, 3, "Titel", null), ZoomMethod.PINCH)
        // Without an external id, the same article falls back to page 0, the pdf type and an empty
        // articleID.
        assertEquals(listOf(0, "article pdf", ""), listOf("pageNumber", "pageType", "articleID").map { lastData()[it] })
    }

    @Test
    fun privacySettingsJoinTheCheckedGroupsAndAccountIdIsEmptyWithoutUser() {
        // No groups give an empty string, tracking alone gives personalization, and all three give
        // the groups' parts joined by bars in a fixed order.
        for ((groups, expected) in listOf(
            arrayOf<String>() to "",
            arrayOf("tracking") to "personalization",
            arrayOf("required", "tracking", "targeting") to "functional|analytics|personalization|marketing"
        )) {
            consent(*groups)
            SnowplowTracker.instance.trackPageClosed(catalog, null, 1, 0)
            assertEquals(expected, lastData()["privacySettings"])
        }
        // No user_id was stored in this test, so accountId is empty.
        assertEquals("", lastData()["accountId"])
    }

    @Test
    fun dpgSdkStartsOnceAndGetsTheConsentOnEveryCall() {
        // The SDK object is expected to exist from application start with the brand's platform
        // name, the production environment, the product key and the cache-clearing option.
        val sdk = InitConfigHandler.INSTANCE!!
        assertEquals(listOf("destentornieuws", Environment.PRODUCTION, "YOUR_DPG_SDK_API_KEY", listOf(InitialisationOption.CLEAR_CACHE)),
            listOf(sdk.platform.name, sdk.environment, sdk.pgProductKey, sdk.initialisationOptions))
        consent("tracking", "targeting")
        DPGTrackingSDK.initTrackingSDK()
        // Initialising again must keep the same SDK object and only refresh its consent.
        assertSame(sdk, InitConfigHandler.INSTANCE)
        // Tracking and targeting together are expected to turn on all nine flags, more than the
        // two single-group mappings below would give combined.
        assertEquals(TrackingConsent(true, true, true, true, true, true, true, true, true), sdk.trackingConsent)
    }

    @Test
    fun consentGroupsMapToTrackingConsent() {
        fun mapped(vararg groups: String): TrackingConsent {
            consent(*groups)
            DPGTrackingSDK.initTrackingSDK()
            return InitConfigHandler.INSTANCE!!.trackingConsent!!
        }
        val baseline = TrackingConsent(false, false, true, false, true, false, true, false, false)
        assertEquals(baseline, mapped())
        // analytics is not a group that this mapping reads, so it leaves the baseline unchanged.
        assertEquals(baseline, mapped("analytics"))
        assertEquals(baseline.copy(allowSocialMediaPlugins = true), mapped("tracking"))
        assertEquals(baseline.copy(allowNotification = true, allowTargeting = true), mapped("targeting"))
    }
}
