/*
 * Runs real downloads through DownloadHelper and DownloadMgr against a local ApiServer serving
 * sample data, with Wi-Fi connected. A registered observer collects every DownloadInfo from status
 * changes into seen. Helpers filter that list by local path and wait until a given status or toast
 * text appears. The tests check the bytes of a finished file, the toasts for completed downloads
 * when MainActivity is the top task, the extras a failed download carries, and the toast each
 * failing environment check produces.
 */
package org.jz.virtual.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.lieying.download.core.DownloadInfo;
import com.lieying.download.manager.DownloadMgr;
import com.lieying.download.manager.IDownloadObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import apiserver.ApiServer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.R;
import org.jz.virtual.TestSupport;
import org.jz.virtual.activity.MainActivity;
import org.jz.virtual.host.Phone;
import org.jz.virtual.utils.ImageFileCache;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadsTest {

    private Application app;
    private File data;
    private ApiServer server;
    /**
     * A copy-on-write list lets statuses() iterate while observer callbacks keep appending.
     */
    private final List<DownloadInfo> seen = new CopyOnWriteArrayList<DownloadInfo>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        Phone.connect(app, ConnectivityManager.TYPE_WIFI);
        data = TestSupport.sampleData();
        server = TestSupport.startServer(data);
        DownloadMgr.getInstance().registerObserver(new IDownloadObserver() {
            public void onStatusChange(List<DownloadInfo> downloads) {
                seen.addAll(downloads);
            }

            public void onProgressChange(List<DownloadInfo> downloads) {
            }

            public void onDelete(List<DownloadInfo> downloads) {
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns every status seen for one local path in arrival order, including repeats, so order
     * checks can use indexOf.
     */
    private List<Integer> statuses(String path) {
        List<Integer> result = new ArrayList<Integer>();
        for (DownloadInfo info : seen) {
            if (info.getLocalPath().equals(path)) {
                result.add(info.getStatus());
            }
        }
        return result;
    }

    /**
     * Blocks in Phone.waitFor until the wanted status has been reported at least once for that
     * path.
     */
    private void waitForStatus(final String path, final int status) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses(path).contains(status);
            }
        });
    }

    private void waitForToast(final String text) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void downloadsReachTheirPathAndTheOwnActivityToastsThem() throws Exception {
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, MainActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // MainActivity is made the top running task, and the toast assertions below depend on
        // this.
        shadowOf(am).setTasks(Collections.singletonList(top));
        // Creates the DownloadFacade singleton before any download is enqueued.
        DownloadFacade.getInstance();

        // enqueueDownload returns the local file path, which is then the key used to filter
        // observed statuses.
        String apk = DownloadHelper.getInstance().enqueueDownload(server.getBaseUrl() + "/apks/feedapp.apk", "feedapp.apk", false);
        waitForStatus(apk, 8);
        List<Integer> statuses = statuses(apk);
        // Status 2 must have been reported before status 8; the list text is the failure message.
        assertTrue(statuses.toString(), statuses.indexOf(2) < statuses.indexOf(8));
        // Equal digests of the served source and the downloaded file show the download is byte for
        // byte complete.
        assertEquals(ImageFileCache.fileMd5(new File(data, "apks/feedapp.apk").getPath()), ImageFileCache.fileMd5(apk));
        waitForToast(app.getString(R.string.toast_download_succeed, "feedapp.apk", apk));
        // The toast count after the first completion, so the next check allows exactly one more.
        int toasts = ShadowToast.shownToastCount();

        String image = DownloadHelper.getInstance().enqueueDownload(server.getBaseUrl() + "/images/splash.png", "splash.png", true);
        waitForStatus(image, 8);
        waitForToast(app.getString(R.string.toast_download_image_succeed, image));
        // Only the second download's own completion is toasted, not the first one's again.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void aFailedDownloadIsReportedWithTheOptionsItCarried() throws Exception {
        JSONObject options = new JSONObject();
        options.put("packname", "com.example.missing");
        options.put("name", "Missing");
        String path = DownloadHelper.getInstance().enqueueDownloadWithOptions(server.getBaseUrl() + "/apks/missing.apk",
                "missing.apk", false, options);
        waitForStatus(path, 16);
        // The failed download leaves no file at its local path.
        assertFalse(new File(path).exists());
        // Takes the latest status change, which here is the failure. It carries the caller's
        // options plus a downloadpath extra equal to the returned path.
        DownloadInfo failed = seen.get(seen.size() - 1);
        assertEquals("com.example.missing", failed.getExtra("packname"));
        assertEquals(path, failed.getExtra("downloadpath"));
    }

    @Test
    public void theDownloadEnvironmentCheckToastsTheFirstFailingCondition() throws Exception {
        File dir = Environment.getExternalStorageDirectory();
        // With no active network the check fails with the no-network toast.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(DownloadHelper.getInstance().checkDownloadEnvironment(dir.getPath()));
        assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        Phone.connect(app, ConnectivityManager.TYPE_MOBILE);
        // The network is back but storage reports removed, so the SD card toast is expected.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(DownloadHelper.getInstance().checkDownloadEnvironment(dir.getPath()));
        assertEquals(app.getString(R.string.no_sdcard_exit), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted but the target directory does not exist, giving the
        // unusable-directory toast.
        assertFalse(DownloadHelper.getInstance().checkDownloadEnvironment(new File(dir, "none").getPath()));
        assertEquals(app.getString(R.string.current_dir_no_use), ShadowToast.getTextOfLatestToast());

        // Network, mounted storage and an existing directory together make the check pass.
        assertTrue(DownloadHelper.getInstance().checkDownloadEnvironment(dir.getPath()));
    }
}
