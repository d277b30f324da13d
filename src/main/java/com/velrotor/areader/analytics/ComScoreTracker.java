/*
 * Reports e-paper downloads, page views and article views to the comScore Analytics SDK. The
 * constructor launches a background task that gathers persistent labels (a hashed advertising ID,
 * login status and app resource strings). On the main thread it then registers a publisher
 * configuration and starts Analytics. Each track method builds a label map with a dotted name used
 * as both name and url, plus login status and a timestamp, and passes it to
 * Analytics.notifyViewEvent. Page and article names embed the compact date from getDate and the
 * 1-based section index from getSectionNumber, which walks the catalog's sections from the
 * database.
 */
package com.velrotor.areader.analytics;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;

import com.comscore.Analytics;
import com.comscore.PublisherConfiguration;
import com.comscore.UsagePropertiesAutoUpdateMode;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tecnavia.epaper.st.nl.R;
import com.velrotor.reader.Application;
import com.velrotor.reader.base.database.DatabaseHelper;
import com.velrotor.reader.base.model.Article;
import com.velrotor.reader.base.model.Catalog;
import com.velrotor.reader.base.model.Section;
import com.velrotor.reader.base.preferences.UserPreferences;
import com.velrotor.reader.base.tracking.AbstractTracker;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.StringHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class ComScoreTracker extends AbstractTracker {

    private static final String TAG = ComScoreTracker.class.getSimpleName();

    private Context context;

    /**
     * Returns a fresh tracker on every call, bound to the application context; nothing is cached
     * here, so every call also runs setPersistentLabels.
     */
    public static ComScoreTracker getInstance() {
        return new ComScoreTracker(Application.getAppContext());
    }

    private ComScoreTracker(Context context) {
        this.context = context;
        this.setPersistentLabels();
    }

    /**
     * Work is split in two: doInBackground fills labels off the main thread, because
     * AdvertisingIdClient.getAdvertisingIdInfo may not be called on the main thread, and
     * onPostExecute then reads the same labels to build the publisher, so the client is added only
     * after the labels are filled.
     */
    private void setPersistentLabels() {
        new AsyncTask<Void, Void, Void>() {
            // Shared by both AsyncTask callbacks: written in doInBackground and read in
            // onPostExecute.
            HashMap<String, String> labels = new HashMap<String, String>();
            @Override
            protected Void doInBackground(Void... voids) {
                Resources resources = Application.getAppContext().getResources();
                String adId = "n/a";
                String md5 = "n/a";

                //fetch advertiser ID
                try {
                    // The raw advertising ID is hashed with StringHelper.md5 and only the first 16
                    // characters are sent; if the hash is null, the "n/a" default stays.
                    md5 = AdvertisingIdClient.getAdvertisingIdInfo(Application.getAppContext()).getId();
                    md5 = StringHelper.md5(md5);
                    adId = md5 != null ? md5.substring(0, 16) : adId;
                } catch (Exception e) {
                    L.e(TAG, "Error when fetching adid", e);
                    adId = md5;
                }

                // Login is encoded as 1 when stored credentials exist and 0 otherwise; each track
                // method recomputes it, so nmo_10 reflects the state at the time of the event.
                final int loginStatus = UserPreferences.Companion.instance().getHasCredentials() ? 1 : 0;
                labels.put("ns_site", "total");
                labels.put("nb_idfa", adId);
                labels.put("nb_01", "Example Media Group");
                labels.put("nb_02", "example_media_group_advertising");
                labels.put("nb_11", "app");
                labels.put("nb_12", resources.getString(R.string.comscore_technical_app_name));
                labels.put("nb_22", "y");
                labels.put("nb_23", "y");
                labels.put("nb_24", "y");
                labels.put("nb_25", resources.getString(R.string.comscore_media_brand));
                labels.put("nmo_02", "1");
                labels.put("nmo_05", "0");
                labels.put("nmo_10", String.valueOf(loginStatus));
                labels.put("ip", "");
                labels.put("agent", String.format("android_%s" , Build.VERSION.SDK_INT));
                labels.put("title", "Index");

                // The same labels are also passed into the publisher built in onPostExecute.
                Analytics.getConfiguration().addPersistentLabels(labels);
                return null;
            }

            @Override
            protected void onPostExecute(Void s) {
                super.onPostExecute(s);
                Resources resources = Application.getAppContext().getResources();

                PublisherConfiguration publisher = new PublisherConfiguration.Builder()
                        .publisherId(resources.getString(R.string.comscore_c2))
                        .persistentLabels(labels)
                        .httpRedirectCaching(false)
                        .build();

                Analytics.getConfiguration().addClient(publisher);
                Analytics.getConfiguration().setApplicationName(resources.getString(dk.velrotor.dfp.R.string.app_name));
                Analytics.getConfiguration().setUsagePropertiesAutoUpdateMode(UsagePropertiesAutoUpdateMode.FOREGROUND_ONLY);
                // start runs last, after the publisher client, application name and auto-update
                // mode are set, so the SDK starts with them in place.
                Analytics.start(Application.getAppContext());
                L.d("tag", "ComScore started with version: " + Analytics.getVersion());
            }
        }.execute();
    }

    /**
     * Returns the 1-based position of the first section whose page range contains page; for
     * example, sections 1-4, 5-8 and 9-12 with page 6 give 2. When no range matches, the result is
     * one more than the section count.
     */
    private int getSectionNumber(Catalog catalog, int page) {
        int sectionNumber = 1;
        for (Section s : DatabaseHelper.getDatabaseHelper().getSections(catalog)) {
            if(page >= s.getFirstPage() && page <= s.getLastPage()) {
                break;
            } else {
                sectionNumber++;
            }
        }
        return sectionNumber;
    }

    /**
     * Uses the same range test as getSectionNumber but returns the matching section itself, or
     * null when no range contains the page.
     */
    private Section getSection(Catalog catalog, int page) {
        for (Section s : DatabaseHelper.getDatabaseHelper().getSections(catalog)) {
            if(page >= s.getFirstPage() && page <= s.getLastPage()) {
                return s;
            }
        }
        return null;
    }

    /**
     * Converts the published date to the compact form, for example "2020-03-15" becomes
     * "20200315". A date in another form gives an empty string.
     */
    private String getDate(Catalog catalog) {
        // Formatters are created on each call because SimpleDateFormat instances are not
        // thread-safe.
        DateFormat f1 = new SimpleDateFormat("yyyy-MM-dd");  // Published date format
        DateFormat f2 = new SimpleDateFormat("yyyyMMdd");  // Format comscore
        Date d = null;
        try {
            // DateFormat.parse reads from the start of the string and ignores trailing text, so
            // "2020-03-15T10:00" also yields "20200315".
            d = f1.parse(catalog.getPublished());
        } catch (ParseException e) {
            L.e(TAG, e.getMessage(), e);
        }
        return d == null ? "" : f2.format(d);
    }

    /**
     * Spaces become hyphens first, then each listed character is removed, then the result is
     * lowercased; for example, "News & Views" becomes "News-&-Views", then "News--Views", then
     * "news--views".
     */
    private String sanitize(String str) {
        String unsafeChars[] = {"&", "=", "/", "\\", "<", ">", "+", "\"" , "'"};
        String result = str.replace(" ", "-");
        for (String s : unsafeChars) {
            result = result.replace(s,"");
        }
        return result.toLowerCase();
    }

    @Override
    public void trackDownload(Catalog catalog, String downloadType, boolean freshDownload) {
        HashMap<String, String> map = new HashMap<String, String>();
        final int loginStatus = UserPreferences.Companion.instance().getHasCredentials() ? 1 : 0;

        // Download events use customer.catalog as both name and url; for example, customer "abc"
        // and catalog "123" give "abc.123".
        String name = String.format("%s.%s", catalog.getCustomer(), catalog.getCatalog());

        map.put("name",name);
        map.put("url",name);
        map.put("category",downloadType);
        map.put("nb_29", "replica");
        // Every track method sets nmo_02 to "0" and nmo_05 to "1" on the event, the reverse of the
        // persistent labels.
        map.put("nmo_02", "0");
        map.put("nmo_05", "1");
        map.put("nmo_10", String.valueOf(loginStatus));
        map.put("timestamp", Long.toString(System.currentTimeMillis()));

        Analytics.notifyViewEvent(map);

    }

    @Override
    public void trackPageClosed(Catalog catalog, final Section section, int pageNumber, long duration) {
        HashMap<String, String> map = new HashMap<String, String>();
        final int loginStatus = UserPreferences.Companion.instance().getHasCredentials() ? 1 : 0;

        String date = getDate(catalog);
        // For example, published "2020-03-15", catalog name "daily" and page 6 in the second
        // section give "page.20200315.daily.2.6"; an unparsable date gives "page..daily.2.6".
        String name = String.format("page.%s.%s.%s.%s", date, catalog.getNameOfCatalog(), getSectionNumber(catalog, pageNumber), pageNumber);

        map.put("name", name);
        map.put("url", name);
        map.put("category", "pageview");
        // The section label comes from the section argument, while the section number in the name
        // is recomputed from pageNumber.
        map.put("nb_27", sanitize(section.getName()));
        map.put("nb_28", "index");
        map.put("nb_29", "replica");
        map.put("nb_30", date);
        map.put("nmo_02", "0");
        map.put("nmo_05", "1");
        map.put("nmo_10", String.valueOf(loginStatus));
        map.put("timestamp", Long.toString(System.currentTimeMillis()));

        L.d(TAG, "Page view with: "+map.toString());
        Analytics.notifyViewEvent(map);
    }

    @Override
    public void trackEngagementStart(String type, Catalog catalog, Article article, AbstractTracker.ZoomMethod zoomMethod) {
        // Without an article there is no page or title to build the name from, so no event is
        // sent.
        if (article == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        int page = article.getPage();
        Section section = getSection(catalog, page);
        final int loginStatus = UserPreferences.Companion.instance().getHasCredentials() ? 1 : 0;
        String date = getDate(catalog);
        // For example, "article.20200315.2.6.news--views"; dots in the title are kept, since
        // sanitize does not remove them.
        String name = String.format("article.%s.%s.%s.%s", date, getSectionNumber(catalog, page), page, sanitize(article.getTitle()));

        map.put("name",name);
        map.put("url",name);
        map.put("category","articleview");
        // nb_21 and nb_30 both carry the same compact date.
        map.put("nb_21",date);
        // getSection returns null when no section covers the page; an empty section name is sent
        // in that case.
        map.put("nb_27", sanitize(section != null ? section.getName() : ""));
        map.put("nb_28","article");
        map.put("nb_29","replica");
        map.put("nb_30",date);
        map.put("nmo_02","0");
        map.put("nmo_05","1");
        map.put("nmo_10",String.valueOf(loginStatus));
        map.put("timestamp",Long.toString(System.currentTimeMillis()));

        L.d(TAG, "ComScoreTracker article view with: "+map.toString());
        Analytics.notifyViewEvent(map);
    }

}
