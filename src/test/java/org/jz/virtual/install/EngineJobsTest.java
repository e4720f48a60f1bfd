/*
 * Drives the app's install path under Robolectric. A feed entry saved through AppInfoService is
 * downloaded and then installed into the VirtualCore engine by AppManager. An apk handed to
 * AppInstaller, or to the engine's install-request listener, ends with UpdateService storing the
 * app. AppInfoUtil.handleShortcut sends launcher shortcut broadcasts. Asynchronous results are
 * polled with Phone.waitFor against the shadow application's recorded broadcasts, started
 * activities and started services. Two further tests cover the task-label prefix delegate and
 * TestService's process log line.
 */
package org.jz.virtual.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;

import com.lody.virtual.client.core.VirtualCore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.delegate.TaskDescriptionPrefixDelegate;
import org.jz.virtual.host.Phone;
import org.jz.virtual.manager.AppManager;
import org.jz.virtual.policy.UpdateService;
import org.jz.virtual.service.TestService;
import org.jz.virtual.utils.AppInfoUtil;
import org.jz.virtual.utils.BitmapUtil;
import org.jz.virtual.utils.Preferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest {

    /**
     * broadcasts() filters by these two actions, so the tests can count shortcut creations and
     * removals separately.
     */
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stores queried here are reached as singletons (getInstance(), VirtualCore.get()), so
        // each test relies on this reset for a known starting state.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Rebuilt from the shadow's recorded broadcasts on every call, in the shadow's order, so
     * polling loops see broadcasts as they arrive.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /**
     * getNextStartedActivity consumes each intent it returns, so launches of other packages seen
     * while polling are dropped, and the matched launch is gone for later calls.
     */
    private void waitForLaunchOf(final String packageName) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(app).getNextStartedActivity();
                return started != null && packageName.equals(started.getComponent().getPackageName());
            }
        });
    }

    private void waitForEngine(final String packageName) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return VirtualCore.get().isAppInstalled(packageName);
            }
        });
    }

    @Test
    public void aFeedAppIsDownloadedThenInstalledFromThatFileWithItsShortcutAndOpens() throws Exception {
        Phone.connect(app, ConnectivityManager.TYPE_WIFI);
        ApiServer server = TestSupport.startServer(TestSupport.sampleData());
        try {
            // The feed entry carries its display name in iconUrl and its download URL in
            // description; the name comes back below as both the saved file name and the shortcut
            // label.
            AppInfo feed = new AppInfo();
            feed.versionCode = 1001;
            feed.packageName = "com.example.feedapp";
            feed.iconUrl = "Feed App";
            feed.description = server.getBaseUrl() + "/apks/feedapp.apk";
            feed.limit = 1;
            AppInfoService.getInstance().insertAppInfo(feed);
            AppManager manager = new AppManager();

            // This first call starts a download, not an install: afterwards the stored entry's md5
            // field holds the destination path, e.g. the download directory plus "Feed App.apk".
            manager.installAppOnline(feed);
            final String path = AppInfoService.getInstance().searchApps(null).get(0).md5;
            assertEquals(Preferences.getDownloadPath() + File.separator + "Feed App.apk", path);
            // The download counts as finished once the file's length equals that of the served
            // apk; only lengths are compared, not contents.
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return new File(path).length() == new File("stubs/apiserver/data/apks/feedapp.apk").length();
                }
            });

            // The entry is re-read from the store so this call gets the record that holds the file
            // path; this time it installs into the engine and sends an INSTALL_SHORTCUT broadcast
            // labelled with the display name.
            manager.installAppOnline(AppInfoService.getInstance().searchApps(null).get(0));
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !broadcasts(INSTALL_SHORTCUT).isEmpty();
                }
            });
            assertEquals("Feed App", broadcasts(INSTALL_SHORTCUT).get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            // The apk the engine installed must match the served file in length, which ties the
            // installed copy to the download.
            assertEquals(new File("stubs/apiserver/data/apks/feedapp.apk").length(),
                    new File(VirtualCore.get().getInstalledAppInfo("com.example.feedapp", 0).apkPath).length());

            // openApk is given the original feed object; the test passes once a started activity
            // belongs to the feed package.
            manager.openApk(feed);
            waitForLaunchOf("com.example.feedapp");
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    /**
     * Files.copy without REPLACE_EXISTING throws if request.apk already exists, so this can run at
     * most once per fresh files directory.
     */
    private File copyOfFeedApp() throws Exception {
        File apk = new File(app.getFilesDir(), "request.apk");
        Files.copy(new File("stubs/apiserver/data/apks/feedapp.apk").toPath(), apk.toPath());
        return apk;
    }

    /** Waits for AppInstaller's start of UpdateService, runs it and returns what it stored. */
    private AppInfo storedByUpdateService() throws Exception {
        // A one-element array lets the anonymous Callable hand the matched intent back, because
        // captured locals must be effectively final.
        final Intent[] service = new Intent[1];
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll consumes one started service; services with any other action are
                // discarded until ACTION_ADD_APP appears.
                service[0] = shadowOf(app).getNextStartedService();
                return service[0] != null && UpdateService.ACTION_ADD_APP.equals(service[0].getAction());
            }
        });
        // By the time UpdateService is started, the engine already holds the package, and the
        // intent names it under AppInstaller.PACKAGENAME.
        assertTrue(VirtualCore.get().isAppInstalled("com.example.feedapp"));
        assertEquals("com.example.feedapp", service[0].getStringExtra(AppInstaller.PACKAGENAME));

        // Robolectric only records started services, so the captured intent is replayed into a
        // fresh UpdateService: create(), then startCommand with flags 0 and start id 1.
        Robolectric.buildService(UpdateService.class, service[0]).create().startCommand(0, 1);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AppInfoService.getInstance().searchApps(null).isEmpty();
            }
        });
        return AppInfoService.getInstance().searchApps(null).get(0);
    }

    @Test
    public void anInstallRequestIsStoredByUpdateServiceWithItsShortcutAndOpened() throws Exception {
        File apk = copyOfFeedApp();
        // Both AppInstaller flags are set, so a launcher shortcut and a launch are expected; the
        // test checks for exactly one INSTALL_SHORTCUT broadcast.
        Intent request = new Intent().putExtra(AppInstaller.SHORTCUT_FLAG, true).putExtra(AppInstaller.OPEN_FLAG, true);

        AppInstaller.getInstance().installAsync(apk.getPath(), request);
        AppInfo stored = storedByUpdateService();
        assertEquals("com.example.feedapp", stored.packageName);
        assertEquals("Feed App", stored.iconUrl);
        // The stored record puts the engine's apk path in appName and the display name in iconUrl.
        assertEquals(VirtualCore.get().getInstalledAppInfo("com.example.feedapp", 0).apkPath, stored.appName);
        assertNotNull(stored.icon);
        waitForLaunchOf("com.example.feedapp");
        assertEquals(1, broadcasts(INSTALL_SHORTCUT).size());
    }

    @Test
    public void theEngineInstallRequestInstallsTheApkAndUpdateServiceStoresIt() throws Exception {
        File apk = copyOfFeedApp();

        // This enters through the engine's request listener instead of AppInstaller, and must
        // reach the same UpdateService path.
        VirtualCore.get().getAppRequestListener().onRequestInstall(apk.getPath());
        assertEquals("com.example.feedapp", storedByUpdateService().packageName);
    }

    @Test
    public void updateServiceStoresAnAppWhoseIconIsNotABitmap() throws Exception {
        File apk = Phone.installApp(app, "com.example.camera", "相机", "#5E35B1");
        // An AdaptiveIconDrawable is not a BitmapDrawable, so UpdateService must still produce
        // icon data that BitmapUtil.toBitmap can decode.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.camera",
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
        VirtualCore.get().installPackage(apk.getPath(), 4);

        // The ACTION_ADD_APP intent is built by hand here, with the package under
        // AppInstaller.PACKAGENAME, instead of being captured from AppInstaller.
        Robolectric.buildService(UpdateService.class, new Intent(UpdateService.ACTION_ADD_APP)
                .putExtra(AppInstaller.PACKAGENAME, "com.example.camera")).create().startCommand(0, 1);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AppInfoService.getInstance().searchApps(null).isEmpty();
            }
        });
        assertNotNull(BitmapUtil.toBitmap(AppInfoService.getInstance().searchApps(null).get(0).icon.getData()));
    }

    @Test
    public void handleShortcutCreatesAndRemovesTheLauncherShortcut() throws Exception {
        File apk = Phone.installApp(app, "com.example.notes", "备忘录", "#FFB300");
        VirtualCore.get().installPackage(apk.getPath(), 4);
        AppInfo notes = new AppInfo();
        notes.packageName = "com.example.notes";

        // Mode 1 sends INSTALL_SHORTCUT with the app label, a 96-pixel-wide bitmap icon and a
        // launch intent for the package.
        AppInfoUtil.getInstance().handleShortcut(1, notes);
        Intent created = broadcasts(INSTALL_SHORTCUT).get(0);
        assertEquals("备忘录", created.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(96, ((Bitmap) created.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        Intent launch = created.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals("com.example.notes", launch.getComponent().getPackageName());

        // Mode 2 sends UNINSTALL_SHORTCUT with the same label. Mode 3 sends neither, so the total
        // of both kinds stays at 2 (one create, one remove).
        AppInfoUtil.getInstance().handleShortcut(2, notes);
        assertEquals("备忘录", broadcasts(UNINSTALL_SHORTCUT).get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        AppInfoUtil.getInstance().handleShortcut(3, notes);
        assertEquals(2, broadcasts(INSTALL_SHORTCUT).size() + broadcasts(UNINSTALL_SHORTCUT).size());
    }

    @Test
    public void theTaskLabelIsPrefixedOnceWithTheEngineUser() {
        TaskDescriptionPrefixDelegate delegate = new TaskDescriptionPrefixDelegate();
        // Feeding the prefixed result back in leaves the label unchanged, so the user prefix
        // appears once; a null description gives null.
        ActivityManager.TaskDescription once = delegate.getTaskDescription(new ActivityManager.TaskDescription("备忘录"));
        assertEquals("[User 0] 备忘录", once.getLabel());
        assertEquals("[User 0] 备忘录", delegate.getTaskDescription(once).getLabel());
        assertNull(delegate.getTaskDescription(null));
    }

    @Test
    public void testServiceLogsWhichProcessItRunsIn() {
        // The service writes one line under the devuser tag. In the single Robolectric process,
        // both the main-process and server-process flags must read true.
        Robolectric.buildService(TestService.class).create().startCommand(0, 1);
        String logged = ShadowLog.getLogsForTag("devuser").get(0).msg;
        assertTrue(logged, logged.contains("isMainProcess = true"));
        assertTrue(logged, logged.contains("isServerProcess = true"));
    }
}
