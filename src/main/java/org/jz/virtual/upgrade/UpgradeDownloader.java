/*
 * Downloads an upgrade package on one background thread and then installs it or asks first. The
 * three public entry points differ only in the mode they pass to runUpgrade: upgradeNow asks
 * before installing, upgradeSilently and upgradeWithPrompt install directly, and only
 * upgradeWithPrompt tells the user when there is no network. The package is always written under
 * the same name in the upgrade folder, replacing any earlier one. The single-thread executor is
 * shared with UpgradeApkHelper's deletes so file work runs in order.
 */
package org.jz.virtual.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jz.virtual.R;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.dialog.DialogCallback;
import org.jz.virtual.dialog.DialogUtils;
import org.jz.virtual.download2.FileStorage;
import org.jz.virtual.download2.NetworkHelper;
import org.jz.virtual.utils.Logger;

public class UpgradeDownloader {
    /**
     * Single thread, so downloads and deletes run one at a time in submission order.
     */
    private ExecutorService executor;
    private static UpgradeDownloader instance;
    private static final String TAG = "UpgradeDownloader";

    public UpgradeDownloader() {
        executor = Executors.newSingleThreadExecutor();
    }

    public static UpgradeDownloader getInstance() {
        if (null == instance) {
            instance = new UpgradeDownloader();
        }
        return instance;
    }

    /**
     * Returns null when the URL is malformed or the connection fails; a failed connection is
     * disconnected.
     */
    public static InputStream openStream(String downloadUrl) {
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(downloadUrl);
            // The connection stays open on success; closing the returned stream is left to the
            // caller, as downloadFile does.
            conn = (HttpURLConnection) url.openConnection();
            in = conn.getInputStream();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            if (conn != null) {
                conn.disconnect();
            }
        }
        return in;
    }

    /**
     * Returns the path of the file FileStorage saved, or null when saving yields no file or
     * throws.
     */
    private String downloadFile(String fileUrl, String dir, String fileName) {
        Logger.debug(TAG, "downFile----path = " + dir + "/n fileName = " + fileName);
        System.out.println("downFile");
        String savePath = null;

        InputStream inputStream = null;
        try {

            FileStorage storage = new FileStorage();
            // Same absolute location UpgradeApkHelper scans; the old package is removed before the
            // new download begins.
            String toPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + dir + File.separator + fileName;
            if (storage.exists(toPath)) {
                storage.deleteRecursively(new File(toPath));
                System.out.println("exits " + toPath);
            }

            inputStream = openStream(fileUrl);
            System.out.println("inpustStream:" + inputStream);
            File apkFile = storage.saveToDirectory(dir, fileName, inputStream);
            if (apkFile != null) {
                savePath = apkFile.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here releases the stream opened by openStream whether saving succeeded or
            // not.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return savePath;
    }

    /**
     * 后台静默下载
     */
    private void runUpgrade(final Context context, final AppUpItem appUpItem, final int mode) {
        final String apkUrl = appUpItem.getApkUrl();
        // An empty URL returns before anything is queued.
        if (TextUtils.isEmpty(apkUrl)) return;
        // The download runs on the executor thread; only the prompt is posted back to the UI
        // thread, while direct installs start from this background thread.
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // A failed download installs nothing and asks nothing.
                final String filePath = downloadFile(apkUrl, UpgradeApkHelper.UPGRADE_DIR_PATH, UpgradeApkHelper.APK_NAME);
                if (filePath == null) {
                    return;
                }
                // FORCE and NONE install straight away, while NEW from upgradeNow asks first; e.g.
                // upgradeSilently passes NONE, so no dialog appears after its download.
                if (mode == UpgradeChecker.STATUS_FORCE || mode == UpgradeChecker.STATUS_NONE) {
                    UpgradeApkHelper.installApk(filePath, appUpItem);
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.showUpgradeDialog(context, new DialogCallback() {
                                @Override
                                public void onViewClick(View v) {
                                    UpgradeApkHelper.installApk(filePath, appUpItem);
                                }
                            }, appUpItem.getDescription());
                        }
                    });
                }
            }
        });
    }

    /**
     * 下载完成后弹框提示安装
     */
    public void upgradeNow(final Context context, AppUpItem appUpItem) {
        // Without a connection nothing happens and the user is not told.
        if (NetworkHelper.getInstance().isConnected(context)) {
            runUpgrade(context, appUpItem, UpgradeChecker.STATUS_NEW);
        }
    }

    /**
     * The constructor already set executor, so this returns that same executor, which
     * UpgradeApkHelper.deleteApkFile also uses.
     */
    public ExecutorService getExecutor() {
        if (null == executor) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    /**
     * 下载完成后直接安装
     */
    public void upgradeSilently(final Context context, AppUpItem appUpItem) {
        if (NetworkHelper.getInstance().isConnected(context)) {
            runUpgrade(context, appUpItem, UpgradeChecker.STATUS_NONE);
        }
    }

    /**
     * 无网络时提示，否则下载完成后直接安装
     */
    public void upgradeWithPrompt(final Context context, AppUpItem appUpItem) {
        // Unlike the other two entry points, an offline device gets a toast here.
        if (!NetworkHelper.getInstance().isConnected(context)) {
            Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        runUpgrade(context, appUpItem, UpgradeChecker.STATUS_FORCE);
    }

}
