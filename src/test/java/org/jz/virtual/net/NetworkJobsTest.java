/*
 * Exercises NetInterfaceManager's network jobs against a local ApiServer serving a fresh copy of
 * the sample data. The splash ad and its image are cached in AppCache, and the app-list feed is
 * stored through AppInfoService with its timestamp sent back as ver. Startup and open-app reports
 * are cached while the server is down and retried later. The reports the server received are read
 * back from statistics.log in the data directory, and every result is polled with Phone.waitFor
 * because the work runs in the background.
 */
package org.jz.virtual.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.host.Phone;
import org.jz.virtual.net.download.SplashADDownloadRequest;
import org.jz.virtual.policy.UpdateService;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.ImageFileCache;
import org.jz.virtual.utils.Preferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {

    /**
     * This is the per-test data directory the server serves from; tests rewrite its JSON files
     * with TestSupport.write to change responses.
     */
    private File data;
    /**
     * The report-retry test replaces the server, and the field is updated so tearDown stops
     * whichever server is current.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        data = TestSupport.sampleData();
        server = TestSupport.startServer(data);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The tests treat a null result as nothing cached yet under the key, and check for it before
     * calling isEmpty.
     */
    private static List<?> cached(String key) {
        return (List<?>) AppCache.getInstance().readObject(key);
    }

    private List<String> events() throws Exception {
        File log = new File(data, "statistics.log");
        // A missing log means the server has recorded no report yet, so an empty list stands for
        // zero events.
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<String>();
    }

    /**
     * Waits for an exact count, not a minimum. A timeout from Phone.waitFor is rethrown listing
     * the events seen, so the failure shows which reports arrived.
     */
    private void waitForEvents(final int count) throws Exception {
        try {
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return events().size() == count;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError("events: " + events());
        }
    }

    @Test
    public void theSplashAdIsCachedWithItsImageForTheNextLaunch() throws Exception {
        // The ad counts as cached only once its image is on disk too: the ad's target,
        // upper-cased, must equal the MD5 of the file at the splash path derived from the subtitle
        // URL.
        NetInterfaceManager.getInstance().requestStartPageAd();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<?> ads = cached("ad_bean_list");
                if (ads == null || ads.isEmpty()) {
                    return false;
                }
                ADBean ad = (ADBean) ads.get(0);
                return ad.getTarget().toUpperCase().equals(ImageFileCache.fileMd5(ImageFileCache.splashFilePath(ad.getSubtitle())));
            }
        });
        ADBean ad = (ADBean) cached("ad_bean_list").get(0);
        // In the cached bean the image URL sits in subtitle and the page URL in imageUrl; the
        // response timestamp is saved under timestamp_splash_ad.
        assertEquals(server.getBaseUrl() + "/images/splash.png", ad.getSubtitle());
        assertEquals(server.getBaseUrl() + "/pages/welcome.html", ad.getImageUrl());
        assertEquals(1704067200002L, Preferences.getNoRecoveryLong("timestamp_splash_ad"));
    }

    @Test
    public void aFailedImageDownloadTellsItsCallback() throws Exception {
        // The one-element array carries the callback's result out of the anonymous class; null
        // means neither callback has run.
        final String[] failure = new String[1];
        NetInterfaceManager.getInstance().requestWithCallback(true, server.getBaseUrl() + "/images/missing.png",
                new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").getPath(),
                new SplashADDownloadRequest.DownloadCallback() {
                    public void onFileDownloaded(File cached) {
                        failure[0] = "saved";
                    }

                    public void onDownloadFailed(String info) {
                        failure[0] = info;
                    }
                });
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failure[0] != null;
            }
        });
        // The server has no file at the missing image path, and the text passed to
        // onDownloadFailed must name ServerError.
        assertTrue(failure[0], failure[0].contains("ServerError"));
    }

    @Test
    public void stateZeroClearsTheCachedSplashAd() throws Exception {
        ArrayList<ADBean> ads = new ArrayList<ADBean>();
        ads.add(new ADBean());
        AppCache.getInstance().writeObject(ads, "ad_bean_list");
        // A response with state 0 and an empty list must empty the cached ad list written just
        // above, not leave the old bean in place.
        TestSupport.write(data, "startpagead.json", "{\"timestamp\": 7, \"state\": 0, \"list\": []}");
        NetInterfaceManager.getInstance().requestStartPageAd();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached("ad_bean_list").isEmpty();
            }
        });
    }

    @Test
    public void theFeedIsStoredAndItsTimestampIsSentBackAsVer() throws Exception {
        // Requests the feed with no filters and the Wi-Fi check off. The stored row maps the
        // response onto AppInfo: display name in iconUrl, icon URL in downloadUrl and apk URL in
        // description.
        NetInterfaceManager.getInstance().requestAppListAd(null, null, false);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AppInfoService.getInstance().searchApps(null).isEmpty();
            }
        });
        AppInfo feed = AppInfoService.getInstance().searchApps(null).get(0);
        assertEquals(1001, feed.versionCode);
        assertEquals("Feed App", feed.iconUrl);
        assertEquals("com.example.feedapp", feed.packageName);
        assertEquals(server.getBaseUrl() + "/images/feedapp_icon.png", feed.downloadUrl);
        assertEquals(server.getBaseUrl() + "/apks/feedapp.apk", feed.description);
        assertEquals(1, feed.rank);
        assertEquals(0, feed.limit);
        assertEquals(1, feed.minVersion);
        assertEquals(1704067200003L, Preferences.getNoRecoveryLong("timestamp_applistad"));

        // The second request must send the saved timestamp as ver, and its response must not add a
        // row, so exactly one entry remains.
        NetInterfaceManager.getInstance().requestAppListAd(null, null, false);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1704067200003".equals(server.lastQuery("/fsapi/foldingspace/applistad").get("ver"));
            }
        });
        assertEquals(1, AppInfoService.getInstance().searchApps(null).size());
    }

    @Test
    public void withTheWifiCheckAWifiOnlyFeedWaitsForWifiAndIsAskedForAgainInFull() throws Exception {
        // Sets the feed's wifiable field to 0 instead of 1, then requests over mobile data with
        // the Wi-Fi check on.
        TestSupport.write(data, "applistad.json", new String(Files.readAllBytes(new File(data, "applistad.json").toPath()), "UTF-8")
                .replace("\"wifiable\": 1", "\"wifiable\": 0"));
        Phone.connect(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_MOBILE);
        NetInterfaceManager.getInstance().requestAppListAd(null, null, true);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastQuery("/fsapi/foldingspace/applistad") != null;
            }
        });
        // After the request reaches the server, an extra 500 ms gives any late store time to
        // happen. Nothing may be stored, and the timestamp must stay 0.
        Phone.pause(500);
        assertTrue(AppInfoService.getInstance().searchApps(null).isEmpty());
        assertEquals(0L, Preferences.getNoRecoveryLong("timestamp_applistad"));

        Phone.connect(RuntimeEnvironment.getApplication(), ConnectivityManager.TYPE_WIFI);
        NetInterfaceManager.getInstance().requestAppListAd(null, null, true);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AppInfoService.getInstance().searchApps(null).isEmpty();
            }
        });
        // Because the mobile attempt saved no timestamp, the Wi-Fi request sends ver=0 and
        // receives the full feed.
        assertEquals("0", server.lastQuery("/fsapi/foldingspace/applistad").get("ver"));
    }

    @Test
    public void reportsAreCachedWhileTheServerIsDownThenRetriedAndSent() throws Exception {
        // With the server down, each report lands in AppCache under its own key; the open-app
        // entry keeps the package name in extra.
        server.stop();
        NetInterfaceManager.getInstance().reportStartUp();
        NetInterfaceManager.getInstance().reportOpenApp("com.example.camera");
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached("key_statistics_cache_start_up") != null && cached("key_statistics_cache_open_app") != null;
            }
        });
        assertEquals("com.example.camera", ((StatisticsBean) cached("key_statistics_cache_open_app").get(0)).getExtra());

        // The field is set to the new server so tearDown stops this one.
        server = TestSupport.startServer(data);
        // Each retry sends its cached reports and must empty its cache list; two events are
        // expected, one per cached report.
        NetInterfaceManager.getInstance().retryStartUpOffline();
        NetInterfaceManager.getInstance().retryOpenAppOffline();
        waitForEvents(2);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cached("key_statistics_cache_start_up").isEmpty() && cached("key_statistics_cache_open_app").isEmpty();
            }
        });

        // With the server up, these reports go straight out and bring the log to 4 lines, each
        // holding an endpoint path followed by its JSON body.
        NetInterfaceManager.getInstance().reportStartUp();
        NetInterfaceManager.getInstance().reportOpenApp("com.example.notes");
        waitForEvents(4);
        String all = events().toString();
        assertTrue(all, all.contains("/fsapi/foldingspace/containerapplc {") && all.contains("\"pkname\":\"com.example.camera\""));
        assertTrue(all, all.contains("\"pkname\":\"com.example.notes\""));
        assertTrue(all, all.contains("/fsapi/foldingspace/containerlc {") && all.contains("\"clienttype\":\"0\""));
        assertTrue(all, all.contains("\"ch\":\"wy02\""));
    }

    @Test
    public void updateServiceReportsRetriesAndFetchesTheAdAndTheFeed() throws Exception {
        // Seeds one cached open-app report, so starting UpdateService must retry it; the two
        // events are that retry and a startup report on containerlc.
        ArrayList<StatisticsBean> offline = new ArrayList<StatisticsBean>();
        StatisticsBean bean = new StatisticsBean();
        bean.setExtra("com.example.offline");
        offline.add(bean);
        AppCache.getInstance().writeObject(offline, "key_statistics_cache_open_app");

        // An explicit intent with no action; this start path also asks for the splash ad and the
        // feed, which the last poll waits for.
        Robolectric.buildService(UpdateService.class, new Intent(RuntimeEnvironment.getApplication(), UpdateService.class))
                .create().startCommand(0, 1);
        waitForEvents(2);
        String all = events().toString();
        assertTrue(all, all.contains("/fsapi/foldingspace/containerlc {"));
        assertTrue(all, all.contains("com.example.offline"));
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastQuery("/fsapi/foldingspace/startpagead") != null
                        && !AppInfoService.getInstance().searchApps(null).isEmpty();
            }
        });
    }
}
