/*
 * Finds, checks and installs a downloaded upgrade package for the running app. getLocalVersionCode
 * scans the upgrade folder on external storage for .apk files and returns the version of the first
 * one whose package name matches this app, remembering its path in apkPath. upgradeFromCache then
 * reuses that path, so it relies on a prior scan. installApk only launches the system installer
 * after the file exists, its MD5 matches the server value and its signer set equals the installed
 * app's. Other failures end silently or in the log, except a bad cached file, which brings a toast
 * and a background delete.
 */
package org.jz.virtual.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.utils.ImageFileCache;
import org.jz.virtual.utils.IntentUtils;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.PathConstants;
import org.jz.virtual.utils.ToastUtil;

public class UpgradeApkHelper {

    public static final String APK_NAME = "lybrowser.apk";
    private static final String TAG = "GN_UPGRADE";

    private static final int MAX_PERCENT = 100;
    private static final String PERCENT_SYMBOL = "%";
    private static final String APK_SUFFIX = ".apk";

    /**
     * 升级文件夹名称
     */
    public static final String UPGRADE_SUBDIR = PathConstants.upgradeFolder;

    public static final String UPGRADE_ROOT = PathConstants.rootFolder;
    public static final String UPGRADE_DIR_PATH = UPGRADE_ROOT + File.separator + UPGRADE_SUBDIR;
    /**
     * Matches the path UpgradeDownloader.downloadFile builds from UPGRADE_DIR_PATH and APK_NAME,
     * so downloaded packages land in this scanned folder.
     */
    public static final String UPGRADE_STORAGE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + UPGRADE_DIR_PATH;

    /**
     * This is set only when findCachedApkVersion finds a cached apk for this package, and is
     * otherwise left unchanged.
     */
    private static String apkPath = "";

    /**
     * Returns 0 when no cached package of this app is found, for instance when the folder is empty
     * or missing; UpgradeChecker treats 0 as no cache.
     */
    public static int getLocalVersionCode() {
        return findCachedApkVersion(listCachedApks());
    }

    /**
     * Stops at the first matching file in listFiles order, which is unspecified, so with several
     * matching packages the one chosen does not depend on version.
     */
    private static int findCachedApkVersion(List<File> cachedFiles) {
        int versionCode = 0;

        for (File file : cachedFiles) {
            String absPath = file.getAbsolutePath();
            PackageInfo info = getArchiveInfo(absPath);
            // Skips any file the package manager cannot parse as a package.
            if (info == null) {
                continue;
            }

            ApplicationInfo appInfo = info.applicationInfo;
            // Points the parsed ApplicationInfo at the archive file itself; only packageName is
            // read from it afterwards.
            appInfo.sourceDir = absPath;
            appInfo.publicSourceDir = absPath;
            String pkgName = appInfo.packageName;

            Logger.debug(TAG, "<searchAPK: pkgName = " + pkgName + "; versionCode = " + versionCode);
            if (SpaceApp.getApplication().getPackageName().equals(pkgName)) {
                versionCode = info.versionCode;
                // apkPath is the shared state that upgradeFromCache later checks and installs
                // from.
                apkPath = absPath;
                break;
            }
        }
        return versionCode;
    }

    /**
     * 根据完成进度和目标进度格式化成百分比进度
     *
     * @param completed 已完成
     * @param target    需要完成的进度,
     */
    public static String formatProgress(int completed, int target) {
        // A zero target yields "0%" instead of dividing by zero.
        if (target == 0) {
            return "0" + PERCENT_SYMBOL;
        }
        // Truncates toward zero: completed 37 of target 120 gives 0.3083 times 100 = 30.83, shown
        // as "30%".
        int progress = (int) (((double) completed / (double) target) * MAX_PERCENT);
        return progress + PERCENT_SYMBOL;
    }

    /**
     * Each check returns quietly on failure; exceptions, such as a null MD5 on the server item or
     * a failing startActivity, are caught and only logged.
     */
    public static void installApk(String filePath, AppUpItem appUpItem) {
        try {
            File apkFile = new File(filePath);
            if (!apkFile.exists()) {
                return;
            }
            if (!verifyMd5(filePath, appUpItem)) {
                return;
            }
            if (!hasInstalledSignature(filePath)) {
                return;
            }

            Intent intent = IntentUtils.getInstallIntent(filePath);
            Context context = SpaceApp.getApplication();
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.debug(TAG, "installUpgradeApk Error = " + e);
        }
    }

    /**
     * Relies on apkPath set by an earlier getLocalVersionCode call, as
     * UpgradeChecker.isLatestCached makes before the user can confirm.
     */
    public static void upgradeFromCache(AppUpItem appUpItem) {
        if (isCachedApkValid(apkPath) && verifyMd5(apkPath, appUpItem)) {
            installApk(apkPath, appUpItem);
        } else {
            Context context = SpaceApp.getApplication();
            ToastUtil.showToast(context, context.getResources().getString(R.string.upgrade_fail));
            // The delete runs on UpgradeDownloader's single-thread executor, so it queues behind
            // any download already in progress.
            deleteApkFile(apkPath);//升级文件出错删除升级文件
        }
    }

    /**
     * Valid means the file exists and parses as a package whose name equals this app's; version
     * and signature are not checked here.
     */
    private static boolean isCachedApkValid(String apkFilePath) {
        boolean isValid = false;
        File apkFile = new File(apkFilePath);
        if (apkFile.exists()) {
            PackageInfo info = getArchiveInfo(apkFilePath);
            if (info != null) {
                String pkgName = info.applicationInfo.packageName;
                isValid = pkgName.equals(SpaceApp.getApplication().getPackageName());
            }
        }
        return isValid;
    }

    private static boolean hasInstalledSignature(String filePath) {
        final PackageManager pm = SpaceApp.getApplication().getPackageManager();
        String pkgName = SpaceApp.getApplication().getPackageName();
        // GET_SIGNATURES makes the archive parse collect signing certificates, which the
        // GET_ACTIVITIES parse in getArchiveInfo does not.
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
        // An unparseable, unsigned or foreign package fails before the installed app is queried.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !pkgName.equals(archive.packageName)) {
            return false;
        }
        try {
            // Looks up the app's own package; NameNotFoundException is checked and must be caught
            // even so.
            PackageInfo installed = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            if (installed.signatures == null) {
                return false;
            }
            // Compares as sets so signer order does not matter: archive {A, B} matches installed
            // {B, A}, while {A} does not match {A, B}.
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static PackageInfo getArchiveInfo(String filePath) {
        final PackageManager pm = SpaceApp.getApplication().getPackageManager();
        // GET_ACTIVITIES suffices here because callers read only the package name and version
        // code.
        return pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
    }

    private static List<File> listCachedApks() {
        List<File> cachedFiles = new ArrayList<File>();
        File dir = new File(UPGRADE_STORAGE_DIR);
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which leaves the list empty.
        if (files != null && files.length > 0) {
            for (File file : files) {
                String absPath = file.getAbsolutePath();
                // Accepts only an all-lowercase or all-uppercase suffix; a mixed case such as
                // ".Apk" is skipped.
                if (absPath.endsWith(APK_SUFFIX) || absPath.endsWith(APK_SUFFIX.toUpperCase())) {
                    cachedFiles.add(file);
                }
            }
        }
        return cachedFiles;
    }

    private static boolean verifyMd5(String filePath, AppUpItem appUpItem) {
        boolean isValid = false;
        // Only the server value is upper-cased and equals is case-sensitive, so a match needs
        // fileMd5's result in upper case.
        String localMd5 = ImageFileCache.fileMd5(filePath);
        String rightMd5 = appUpItem.getMd5().toUpperCase();
        if (localMd5.equals(rightMd5)) {
            isValid = true;
        }
        return isValid;
    }

    private static void deleteApkFile(final String path) {
        // Submitted to the downloader's executor so the file delete runs off the calling thread.
        UpgradeDownloader.getInstance().getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = new File(path);
                    file.delete();
                    Logger.debug(TAG, "delete apk Success " + path);
                } catch (Exception e) {
                    Logger.debug(TAG, "delete apk exception " + e.toString());
                }
            }
        });
    }
}
