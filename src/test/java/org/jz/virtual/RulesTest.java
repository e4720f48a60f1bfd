/*
 * Calls the parsers, the request builder, AppInfoService, the file and launch helpers and
 * MainAppAdapter directly under Robolectric. Server replies are built by envelope(), so they pass
 * through the same AES codec as real responses. Each test starts from TestSupport.reset(), so the
 * cache and database singletons begin empty.
 */
package org.jz.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.adapter.MainAppAdapter;
import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.net.ServerApi;
import org.jz.virtual.net.download.RequestParams;
import org.jz.virtual.net.parser.AppUpParser;
import org.jz.virtual.net.parser.BannerADParser;
import org.jz.virtual.upgrade.UpgradeCallBack;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.AppUtils;
import org.jz.virtual.utils.ToastUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: the server envelope and each parser's keys and states, the
 * signed query, the storage mapping of AppInfo, and the priorities a drag rewrites.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Wraps data the way the test expects the server to. The encryptAes output is URL-decoded
     * before use, then JSON-quoted into "data" beside success true and encrypt 1.
     */
    private static String envelope(String data) throws Exception {
        String encrypted = URLDecoder.decode(AesBase64Codec.encryptAes(data), "UTF-8");
        return "{\"success\":true,\"encrypt\":1,\"data\":" + org.json.JSONObject.quote(encrypted) + "}";
    }

    @Test
    public void theUpgradeParserReadsEachFieldFromItsOwnKeyAndReportsTheState() throws Exception {
        final List<UpgradeCallBack.UpgradeState> states = new ArrayList<UpgradeCallBack.UpgradeState>();
        // reset() does not clear this parser singleton, so the test removes its callback again at
        // the end.
        AppUpParser.getInstance().setCallback(new UpgradeCallBack() {
            public void onStateChanged(UpgradeState curState) {
                states.add(curState);
            }

            public void onProgress(int current, int total) {
            }

            public void onProgress(int current) {
            }
        });
        // Each key gets its own value so that a field read from the wrong key shows up below:
        // versioncode goes to getVersionCode, versionname to getName, update_log to getDescription
        // and apk_size to getApkSize.
        String item = "{\"versioncode\":\"3\",\"versionname\":\"1.2\",\"apk_url\":\"http://h/a.apk\",\"md5\":\"abc\","
                + "\"update_log\":\"修复\",\"apk_size\":\"12\"}";
        AppUpItem up = AppUpParser.getInstance().parseList(envelope("{\"timestamp\":4,\"state\":1,\"list\":[" + item + "]}")).get(0);
        assertEquals(3, up.getVersionCode());
        assertEquals("1.2", up.getName());
        assertEquals("http://h/a.apk", up.getApkUrl());
        assertEquals("abc", up.getMd5());
        assertEquals("修复", up.getDescription());
        assertEquals("12", up.getApkSize());

        // State 0 means no new version. parseList returns null even though the list has an item,
        // and the callback hears HAS_NOT_NEW_VERSION after the earlier HAS_NEW_VERSION.
        assertNull(AppUpParser.getInstance().parseList(envelope("{\"timestamp\":5,\"state\":0,\"list\":[" + item + "]}")));
        assertEquals("[HAS_NEW_VERSION, HAS_NOT_NEW_VERSION]", states.toString());
        AppUpParser.getInstance().setCallback(null);
    }

    @Test
    public void theBannerParserMapsTypeToPositionAndStateZeroClearsTheCache() throws Exception {
        // A cached list that is not empty, so the test can see state 0 replace it with an empty
        // one.
        ArrayList<BannerADBean> old = new ArrayList<BannerADBean>();
        old.add(new BannerADBean());
        AppCache.getInstance().writeObject(old, "banner_ad_bean_list");
        String item = "{\"name\":\"n\",\"image\":\"http://h/i.png\",\"url\":\"http://h/p.html\",\"type\":1}";
        BannerADBean banner = BannerADParser.getInstance().parseList(
                envelope("{\"timestamp\":6,\"state\":0,\"list\":[" + item + "]}")).get(0);
        // The parser puts image into subtitle and url into imageUrl, and type 1 becomes position
        // 1.
        assertEquals("http://h/i.png", banner.getSubtitle());
        assertEquals("http://h/p.html", banner.getImageUrl());
        assertEquals(1, banner.getPosition());
        // State 0 leaves the cached banner list empty, even though the reply carries an item.
        assertTrue(((List<?>) AppCache.getInstance().readObject("banner_ad_bean_list")).isEmpty());

        try {
            // Without a success key, parsing stops with a JSONException instead of reading data.
            BannerADParser.getInstance().parseList("{\"data\":\"{}\"}");
            fail("an envelope without success is refused");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void theQueryIsEncryptedAndSignedOverEverythingBeforeTheSignature() throws Exception {
        // applyApiParams adds the common parameters, among them app_ver and app_ver_code, next to
        // the caller's own.
        RequestParams params = new RequestParams(ServerApi.APPUP);
        params.putParam("ver", "5");
        params.applyApiParams(ServerApi.APPUP);
        String url = params.buildUrl();
        // NO_SERVER is the base URL that reset() stored in the system property, so the built URL
        // starts with it.
        String prefix = TestSupport.NO_SERVER + "/fsapi/foldingspace/appup?";
        assertTrue(url, url.startsWith(prefix));
        String query = url.substring(prefix.length());
        // The signature is the last parameter, and everything before it is what gets signed.
        int sig = query.indexOf("&sig=");
        // sig is encryptAes of the raw query text before "&sig=": for "ver=X&app_ver=Y" it is
        // encryptAes("ver=X&app_ver=Y").
        assertEquals(AesBase64Codec.encryptAes(query.substring(0, sig)), query.substring(sig + "&sig=".length()));
        List<String> keys = new ArrayList<String>();
        for (String pair : query.substring(0, sig).split("&")) {
            String[] kv = pair.split("=", 2);
            keys.add(kv[0]);
            if (kv[0].equals("ver")) {
                // Values are encrypted one at a time, and decryptUrlAes reverses a value read
                // straight from the URL.
                assertEquals("5", AesBase64Codec.decryptUrlAes(kv[1]));
            }
        }
        assertTrue(keys.toString(), keys.contains("app_ver") && keys.contains("app_ver_code"));
        // With no parameters, buildUrl leaves off both the "?" and the query.
        assertEquals(TestSupport.NO_SERVER + "/fsapi/foldingspace/banner", new RequestParams(ServerApi.BANNER).buildUrl());

        StringBuilder longText = new StringBuilder();
        // Forty JSON entries, far longer than one AES block, so the round trip is checked on text
        // that spans many blocks.
        for (int i = 0; i < 40; i++) {
            longText.append("{\"pkname\":\"com.example.").append(i).append("\"}");
        }
        assertEquals(longText.toString(), AesBase64Codec.decryptUrlAes(AesBase64Codec.encryptAes(longText.toString())));
    }

    @Test
    public void anAppInfoIsStoredUpdatedByItsIdSearchedAndDeleted() {
        // Every field gets its own value, so a column read back into a different field fails one
        // of the checks below.
        AppInfo info = new AppInfo();
        info.versionCode = 7;
        info.packageName = "com.example.a";
        info.appName = "/data/app/a.apk";
        info.iconUrl = "A";
        info.icon = new AppBitmap(new byte[]{1, 2, 3});
        info.downloadUrl = "http://h/icon.png";
        info.description = "http://h/a.apk";
        info.md5 = "/sdcard/a.apk";
        info.signature = "http://h/page";
        info.hidden = true;
        info.enabled = false;
        info.size = 2;
        info.minVersion = 1;
        info.category = -3;
        info.priority = 0;
        info.flags = 2;
        info.rank = 1;
        info.limit = 1;
        info.state = 1;
        info.type = 4;
        AppInfoService service = AppInfoService.getInstance();
        service.insertAppInfo(info);

        // searchApps(null) returns every stored row.
        AppInfo stored = service.searchApps(null).get(0);
        assertEquals(7, stored.versionCode);
        assertEquals("com.example.a", stored.packageName);
        assertEquals("/data/app/a.apk", stored.appName);
        assertEquals("A", stored.iconUrl);
        assertEquals(3, stored.icon.getData().length);
        assertEquals("http://h/icon.png", stored.downloadUrl);
        assertEquals("http://h/a.apk", stored.description);
        assertEquals("/sdcard/a.apk", stored.md5);
        assertEquals("http://h/page", stored.signature);
        assertEquals(true, stored.hidden);
        assertEquals(false, stored.enabled);
        assertEquals(2, stored.size);
        assertEquals(1, stored.minVersion);
        assertEquals(-3, stored.category);
        assertEquals(0, stored.priority);
        assertEquals(2, stored.flags);
        assertEquals(1, stored.rank);
        assertEquals(1, stored.limit);
        assertEquals(1, stored.state);
        assertEquals(4, stored.type);
        // Not set above, so this is the value the stored copy carries without being told.
        assertEquals("key_update_cycle_", stored.updateCycleKeyPrefix);

        info.iconUrl = "A2";
        // Inserting the same app again returns -2 and rewrites the existing row instead of adding
        // a new one, as the next two checks show.
        assertEquals(-2, service.insertAppInfo(info));
        assertEquals(1, service.searchApps(null).size());
        // A search for "7", the value given as versionCode, finds the updated row.
        assertEquals("A2", service.searchApps("7").get(0).iconUrl);
        // A query containing a single quote returns nothing instead of failing.
        assertTrue(service.searchApps("it's").isEmpty());
        // deleteAppInfo returns 1 for the single row it removes.
        assertEquals(1, service.deleteAppInfo(info));
        assertTrue(service.searchApps(null).isEmpty());
    }

    @Test
    public void theFileAndLaunchHelpersTellFailureAndDoNotThrow() throws Exception {
        File from = new File(app.getCacheDir(), "from.bin");
        // 3000 zero bytes, whose length is checked again on the copy.
        java.nio.file.Files.write(from.toPath(), new byte[3000]);
        File to = new File(app.getCacheDir(), "to.bin");
        assertTrue(ToastUtil.copyFile(from.getPath(), to.getPath()));
        assertEquals(3000, to.length());
        // A target in a missing folder and a missing source each return false instead of throwing.
        assertFalse(ToastUtil.copyFile(from.getPath(), new File(app.getCacheDir(), "no-dir/to.bin").getPath()));
        assertFalse(ToastUtil.copyFile(new File(app.getCacheDir(), "none").getPath(), to.getPath()));

        // For a package that is not installed, launchApp returns without starting anything.
        AppUtils.launchApp(app, "com.example.absent");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void movingATileBackKeepsThePrioritiesInGridOrder() {
        // A bare RecyclerView and a null third argument are enough for the adapter's move logic.
        MainAppAdapter adapter = new MainAppAdapter(new RecyclerView(app), app, null);
        for (int i = 1; i <= 3; i++) {
            AppInfo info = new AppInfo();
            // Labels A, B and C with categories 10, 20 and 30, at grid positions 1 to 3.
            info.iconUrl = "ABC".substring(i - 1, i);
            info.category = i * 10;
            adapter.getAllItem().add(info);
        }
        // These are adapter positions: 3 is C and 1 is A, since the add tile is 0.
        adapter.onItemMove(3, 1);
        StringBuilder order = new StringBuilder();
        for (AppInfo info : adapter.getAllItem()) {
            order.append(info.iconUrl).append(info.category).append(' ');
        }
        // C moves to the front and the categories stay with their slots, so C takes 10 while A and
        // B shift back to 20 and 30.
        assertEquals("C10 A20 B30 ", order.toString());
    }
}
