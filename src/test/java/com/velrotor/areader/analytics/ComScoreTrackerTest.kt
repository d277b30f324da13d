/*
 * Tests the comScore tracker by shadowing comScore's static Analytics calls and its publisher
 * builder, so the tests can read the publisher id, persistent labels, start flag and every view
 * from static fields. Before each test, sections are inserted into the real database, so the
 * tracker can name a view after the section that holds a page. The tests check the labels sent at
 * start, and the name and labels of each view sent for downloads, closed pages and engagement
 * starts.
 */
package com.velrotor.areader.analytics

import android.content.ContentValues
import android.content.Context
import android.os.Looper
import com.comscore.Analytics
import com.comscore.ClientConfiguration
import com.comscore.PublisherConfiguration
import com.velrotor.reader.base.database.DatabaseHelper
import com.velrotor.reader.base.model.Article
import com.velrotor.reader.base.model.Catalog
import com.velrotor.reader.base.model.Section
import com.velrotor.reader.base.utils.StringHelper
import com.velrotor.reader.base.tracking.AbstractTracker.ZoomMethod
import com.velrotor.reader.login.LoginViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowPausedAsyncTask

/** Records what reaches comScore, whose native core does not load on the JVM. */
@Implements(PublisherConfiguration.Builder::class)
class ShadowPublisherBuilder {
    /**
     * Robolectric injects the real builder, so each shadowed method can return it and chained
     * builder calls keep working.
     */
    @RealObject
    lateinit var builder: PublisherConfiguration.Builder

    /**
     * Records the id and returns the builder without passing the id on to it.
     */
    @Implementation
    fun publisherId(id: String) = builder.also { ShadowAnalytics.publisherId = id }

    /** Each setter of the builder ends here, so the labels given so far are seen. */
    @Implementation
    protected fun self() = builder.also {
        // The labels field is declared on ClientConfiguration.Builder and is not public, so it is
        // read by reflection on that class and not on the publisher builder's own class.
        val labels = ClientConfiguration.Builder::class.java.getDeclaredField("persistentLabels").apply { isAccessible = true }
        (labels.get(builder) as Map<*, *>?)?.forEach { (key, value) -> ShadowAnalytics.persistentLabels["$key"] = "$value" }
    }
}

/**
 * State lives in the companion so that tests can read it and reset it between runs.
 */
@Implements(Analytics::class)
class ShadowAnalytics {
    companion object {
        /**
         * The label map of every view event in call order; the label maps, persistent labels and
         * start flag are reset before each test.
         */
        val views = mutableListOf<Map<String, String>>()
        val persistentLabels = HashMap<String, String>()
        var publisherId: String? = null
        var started = false

        @JvmStatic @Implementation
        fun notifyViewEvent(labels: Map<String, String>) {
            views.add(labels)
        }

        @JvmStatic @Implementation
        fun start(context: Context) {
            started = true
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAnalytics::class, ShadowPublisherBuilder::class])
class ComScoreTrackerTest {
    private val catalog = Catalog("ds", "ds_20200315", "Krant", "12", "Editie Zwolle", "Zwolle", "2020-03-15")

    @Before
    fun storeSections() {
        ShadowAnalytics.views.clear()
        ShadowAnalytics.persistentLabels.clear()
        ShadowAnalytics.started = false
        // Runs AsyncTask work inline on the calling thread, so anything the tracker hands to an
        // AsyncTask has finished before the assertions.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // Two sections belong to the tested catalog id and one to another, so a page that lies
        // only in the other catalog's section shows whether lookups are limited to the catalog.
        for ((catalog, name, pages) in listOf(
            Triple("ds_20200315", "Voorpagina", 1..4), Triple("ds_20200315", "Sport & Cultuur", 5..8), Triple("other", "Extra", 9..12)
        )) {
            DatabaseHelper.getDatabaseHelper().writableDatabase.insert("sections", null, ContentValues().apply {
                put("catalog", catalog); put("name", name); put("first_page", pages.first); put("last_page", pages.last)
            })
        }
    }

    /**
     * Idling the main looper runs whatever getInstance posted there, so comScore has started
     * before the checks.
     */
    private fun startedTracker() = ComScoreTracker.getInstance().also { shadowOf(Looper.getMainLooper()).idle() }

    @Test
    fun getInstanceStartsComScoreWithPersistentLabels() {
        // Credentials are stored first, so the start labels describe a signed-in user; nmo_10 is
        // then expected to be 1, while the download view in the next test, sent with no sign-in,
        // carries 0.
        LoginViewModel().signIn("pip@example.com", "user-1")
        startedTracker()
        assertTrue(ShadowAnalytics.started)
        assertEquals("1000001", ShadowAnalytics.publisherId)
        assertEquals(listOf("n/a", "1", "destentor-epaper-android", "destentor"),
            listOf("nb_idfa", "nmo_10", "nb_12", "nb_25").map { ShadowAnalytics.persistentLabels[it] })
        // Without Play services there is no advertising id; one would be sent as the first 16 of these 32 digits.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", StringHelper.md5("a"))
    }

    @Test
    fun trackCallsSendTheirViewsNamedBySection() {
        val tracker = startedTracker()
        tracker.trackDownload(catalog, "auto", true)
        tracker.trackPageClosed(catalog, Section("Sport & Cultuur", 5, 8), 6, 0)
        tracker.trackPageClosed(catalog, Section("Extra", 9, 12), 10, 0)
        tracker.trackEngagementStart("tap", catalog, Article(1, 6, "Raad & Daad", null), ZoomMethod.PINCH)
        tracker.trackEngagementStart("tap", catalog, Article(2, 20, "Los", null), ZoomMethod.PINCH)
        tracker.trackEngagementStart("tap", catalog, null, ZoomMethod.PINCH)
        tracker.trackPageClosed(Catalog("ds", "ds_20200315", "Krant", "12", "Editie Zwolle", "Zwolle", "15 maart 2020"), Section("Voorpagina", 1, 4), 1, 0)

        val views = ShadowAnalytics.views
        // Seven track calls give six views, because the engagement start with a null article sends
        // nothing.
        assertEquals(6, views.size)
        // A download view is named customer dot catalog id, and the download type is its category.
        assertEquals(listOf("ds.ds_20200315", "auto", "0"), listOf("name", "category", "nmo_10").map { views[0][it] })
        // Page 6 lies in the second stored section, so the name holds the published day without
        // dashes, then the catalog name, 2 and 6, and the section slug is the lowercased name with
        // the ampersand dropped and each space turned into a hyphen.
        assertEquals(listOf("page.20200315.Krant.2.6", "sport--cultuur", "20200315"), listOf("name", "nb_27", "nb_30").map { views[1][it] })
        // Page 10 lies in no section of this catalog, because its section belongs to another
        // catalog id, so it gets 3, the same as page 20 below, which is one past the catalog's two
        // sections.
        assertEquals("page.20200315.Krant.3.10", views[2]["name"])
        // An article view ends with the page's section position, the page, and the title slugged
        // the same way as section names, with the section found from the article's page.
        assertEquals(listOf("article.20200315.2.6.raad--daad", "sport--cultuur"), listOf("name", "nb_27").map { views[3][it] })
        assertEquals(listOf("article.20200315.3.20.los", ""), listOf("name", "nb_27").map { views[4][it] })
        // A published value that is not in the year-month-day form gives an empty date part, which
        // is why the name has two dots together and nb_30 is empty.
        assertEquals(listOf("page..Krant.1.1", ""), listOf("name", "nb_30").map { views[5][it] })
    }
}
