/*
 * Tests UpgradeChecker and UpgradeApkHelper against a local ApiServer. It covers the check dialog
 * when no update exists, and a newer version that is downloaded, verified and handed to the system
 * installer. It also covers the refusal for a wrong MD5 or signature, and the separate toasts for
 * network and server errors. setUp connects over mobile data and gives the host package the
 * signature OURS; archiveSignedWith sets what the downloaded file reports, so the signature
 * comparison can be driven either way.
 */
package org.jz.virtual.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.R;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.dialog.TextDialog;
import org.jz.virtual.host.Phone;
import org.jz.virtual.net.download.RequestParams;
import org.jz.virtual.utils.ImageFileCache;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The host package is given this signature in setUp; an archive reporting the same value
     * matches it.
     */
    private static final Signature OURS = new Signature("0102030405");

    private Application app;
    private Activity activity;
    private File data;
    private ApiServer server;
    private File downloaded;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        Phone.connect(app, ConnectivityManager.TYPE_MOBILE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        data = TestSupport.sampleData();
        server = TestSupport.startServer(data);
        // The tests expect the upgrade apk to be saved here, and check the install intent's URI
        // and the file's MD5 against this path.
        downloaded = new File(Environment.getExternalStorageDirectory(), "FoldSpace/upgrade/lybrowser.apk");
        // This sets the signature of the installed host package, the value the downloaded archive
        // is compared against.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{OURS};
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * What the phone's package parser reports for the downloaded apk.
     */
    private void archiveSignedWith(Signature signature) {
        // Registers a PackageInfo for the download path, so an archive lookup returns the host's
        // package name and the given signature without parsing the file.
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(downloaded.getPath(), archive);
    }

    /**
     * Keeps polling while the latest toast shows any other text, so only the expected message ends
     * the wait.
     */
    private void toastSaid(final int resId) throws Exception {
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void checkWithDialogShowsTheCompleteLayoutWhenThereIsNoNewVersion() throws Exception {
        // With the default response the dialog moves from the check layout to the complete layout,
        // and the positive button then dismisses it.
        UpgradeChecker.getInstance().checkWithDialog(activity);
        final UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.upgrade_dialog_title),
                ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return dialog.findViewById(R.id.complete_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, dialog.findViewById(R.id.check_layout).getVisibility());
        dialog.findViewById(R.id.positive).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aNewerVersionIsDownloadedCheckedAndHandedToTheInstaller() throws Exception {
        String md5 = ImageFileCache.fileMd5(new File(data, "apks/feedapp.apk").getPath());
        // Offers version code 2 whose apk is the feed apk and whose md5 is that file's own hash,
        // so the downloaded file passes the MD5 check.
        TestSupport.write(data, "appup.json", "{\"timestamp\": 9, \"state\": 1, \"list\": [{\"versioncode\": \"2\","
                + " \"versionname\": \"1.1.0\", \"apk_url\": \"${base}/apks/feedapp.apk\", \"md5\": \"" + md5 + "\","
                + " \"update_log\": \"修复问题\", \"apk_size\": \"1718\"}]}");
        archiveSignedWith(OURS);

        UpgradeChecker.getInstance().checkWithDialog(activity);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof TextDialog;
            }
        });
        TextDialog prompt = (TextDialog) ShadowDialog.getLatestDialog();
        assertEquals("修复问题", ((TextView) prompt.findViewById(R.id.message_confirm)).getText().toString());
        // Confirming the prompt starts the download; the test then waits for the installer
        // activity, not for the download itself.
        prompt.findViewById(R.id.positive).performClick();

        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        // The installer is reached through ACTION_VIEW with the apk MIME type and a file URI of
        // the download path, and the saved file must hash to the served md5.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(downloaded), install.getData());
        assertEquals(md5, ImageFileCache.fileMd5(downloaded.getPath()));
    }

    @Test
    public void theInstallerIsNotStartedForAWrongMd5OrSignature() throws Exception {
        // The file is put in place by hand, so installApk is tested on its own.
        downloaded.getParentFile().mkdirs();
        Files.copy(new File(data, "apks/feedapp.apk").toPath(), downloaded.toPath());
        AppUpItem item = new AppUpItem();
        // First a mismatching md5 with the matching signature, then the file's real md5 with a
        // foreign signature; either fault alone must keep installApk from starting any activity.
        item.setMd5("00000000000000000000000000000000");
        archiveSignedWith(OURS);
        UpgradeApkHelper.installApk(downloaded.getPath(), item);
        assertNull(shadowOf(app).getNextStartedActivity());

        item.setMd5(ImageFileCache.fileMd5(downloaded.getPath()).toLowerCase());
        archiveSignedWith(new Signature("0a0b0c"));
        UpgradeApkHelper.installApk(downloaded.getPath(), item);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void networkErrorsAndOtherErrorsAreToldApart() throws Exception {
        server.stop();
        // With the server stopped the request cannot connect, which must produce the network_error
        // toast.
        UpgradeChecker.getInstance().checkUpgrade(activity);
        toastSaid(R.string.network_error);

        // A second server on a free port answers every path with 403 and no body. Pointing the
        // base-URL property at it gives the check a reply that is an error, which must produce
        // upgrade_error instead.
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(403, -1);
                exchange.close();
            }
        });
        refusing.start();
        try {
            System.setProperty(RequestParams.BASE_URL_PROPERTY, "http://127.0.0.1:" + refusing.getAddress().getPort());
            UpgradeChecker.getInstance().checkUpgrade(activity);
            toastSaid(R.string.upgrade_error);
        } finally {
            refusing.stop(0);
            // The ApiServer is restarted and stored in the field so tearDown has a running server
            // to stop.
            server = TestSupport.startServer(data);
        }
    }
}
