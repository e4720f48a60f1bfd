/*
 * Manages apps inside the VirtualCore space for user 0: listing, installing, opening, uninstalling
 * and creating shortcuts. Results are carried in AppInfo, whose fields are reused. iconUrl holds
 * the display label, appName holds an APK path, and md5 holds the value returned by the download
 * queue, which is later used as the downloaded file's path. installAppOnline either queues a
 * download or, when the file is already present, hands it to installSdCardApp, which runs
 * installPackage on a ThreadPool thread. openApk and uninstallPackage also do their VirtualCore
 * work on ThreadPool.
 */
package org.jz.virtual.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lody.virtual.GmsSupport;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.client.ipc.VActivityManager;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.download.DownloadHelper;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.AppInfoUtil;
import org.jz.virtual.utils.BitmapUtil;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.Preferences;
import org.jz.virtual.utils.ThreadPool;

public class AppManager {
    private final String TAG = "AppManager";
    /**
     * When true, every successful installPackage creates a shortcut, not only for apps whose limit
     * is 1.
     */
    private boolean isCreateShut = false;
    /**
     * Set true only after startActivity returns in openApk, and false when the app is not
     * installed or opening throws. It is written from a pool thread.
     */
    private boolean isOpening = false;


    private void deleteApkFile(AppInfo appInfo) {

        // md5 is used here as the path of the downloaded APK, matching what installPackage reads
        // when isSDcard is true.
        File file = new File(appInfo.md5);
        file.delete();
    }

    private void installSdCardApp(final AppInfo appInfo) {

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The result is ignored. Passing true makes installPackage read the path from md5
                // and delete that file after a successful install.
                installPackage(appInfo, new InstallPackageCallback() {
                    @Override
                    public void result(boolean result) {

                    }
                }, true);

            }
        });

    }


    /**
     * Turns host PackageInfo entries into AppInfo rows. It skips the host app itself, system apps
     * other than the GMS family, and packages with no source path. size is the number of virtual
     * users the package is installed for, and keeps its default when VirtualCore does not have the
     * package.
     */
    public List<AppInfo> convertPackageInfoToAppData(Context context, List<PackageInfo> pkgList, boolean isHidden) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> list = new ArrayList<>(pkgList.size());
        String hostPkg = VirtualCore.get().getHostPkg();
        for (PackageInfo pkg : pkgList) {
            if (hostPkg.equals(pkg.packageName)) {
                continue;
            }
            if (!isSystemApplication(pkg)) {
                AppInfo data = new AppInfo();
                ApplicationInfo ai = pkg.applicationInfo;
                // publicSourceDir is preferred and sourceDir is the fallback; when both are null
                // the package is left out.
                String path = ai.publicSourceDir != null ? ai.publicSourceDir : ai.sourceDir;
                if (path == null) {
                    continue;
                }
                data.packageName = pkg.packageName;
                data.hidden = isHidden;
                data.appName = path;
                data.icon = new AppBitmap(BitmapUtil.toBytes(getBitmap(ai.loadIcon(pm))));
                data.iconUrl = ai.loadLabel(pm).toString();
                InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pkg.packageName, 0);
                if (installedAppInfo != null) {
                    int[] userIds = installedAppInfo.getInstalledUsers();
                    // For example, a package installed for users 0 and 2 gives size 2.
                    data.size = userIds.length;
                }
                list.add(data);
            }

        }
        return list;
    }


    public Bitmap getBitmap(Drawable drawable) {

        return AppInfoUtil.getInstance().drawableToBitmap(drawable);

    }

    /**
     * Lists only user 0's apps that VirtualCore reports as launchable and installed as that user.
     * Apps for which loadData returns null are dropped.
     */
    public List<AppInfo> getVPInstallAppData(Context context) {
        List<InstalledAppInfo> installedAppInfos = VirtualCore.get().getInstalledApps(0);
        List<AppInfo> data = new ArrayList<>();
        for (InstalledAppInfo info : installedAppInfos) {
            boolean launchable = VirtualCore.get().isPackageLaunchable(info.packageName);
            if (launchable) {
                AppInfo model = loadData(context, info);
                if (model != null && VirtualCore.get().isAppInstalledAsUser(0, info.packageName)) {
                    data.add(model);
                }
            }
        }
        return data;
    }

    private static boolean isSystemApplication(PackageInfo packageInfo) {
        // A system flag alone is not enough to exclude a package. GMS-family packages count as
        // user apps, so convertPackageInfoToAppData keeps them.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 && !GmsSupport.isGmsFamilyPackage(packageInfo.packageName);
    }

    private AppInfo loadData(Context context, InstalledAppInfo info) {
        // Reads the ApplicationInfo for the first user the app is installed for, which need not be
        // user 0.
        ApplicationInfo applicationInfo = info.getApplicationInfo(info.getInstalledUsers()[0]);
        AppInfo data = new AppInfo();
        // With no ApplicationInfo the returned AppInfo is empty rather than null, so
        // getVPInstallAppData still adds it.
        if (applicationInfo != null) {
            PackageManager pm = context.getPackageManager();
            try {
                CharSequence charSequence = applicationInfo.loadLabel(pm);
                if (charSequence != null) {
                    data.iconUrl = charSequence.toString();//name
                }
                data.icon = new AppBitmap(BitmapUtil.toBytes(getBitmap(applicationInfo.loadIcon(pm))));

                data.packageName = applicationInfo.packageName;
                // enabled is true while the app has never been launched in user 0.
                data.enabled = !info.isLaunched(0);

            } catch (Throwable e) {
                // Any failure while loading the label or icon returns null, so the caller skips
                // this app.
                e.printStackTrace();
                return null;
            }
        }
        return data;
    }

    public void createShortcut(final AppInfo data) {
        // Keeps the original icon and label for the shortcut.
        VirtualCore.OnEmitShortcutListener listener = new VirtualCore.OnEmitShortcutListener() {
            @Override
            public Bitmap getIcon(Bitmap originIcon) {
                return originIcon;
            }

            @Override
            public String getName(String originName) {
                return originName;
            }
        };
        VirtualCore.get().createShortcut(0, data.packageName, listener);
    }

    public void removeShortcut(final AppInfo data) {
        // Removes the user-0 shortcut for the package.
        VirtualCore.get().removeShortcut(0, data.packageName, null);
    }

    public static final String NAME = "name";
    public static final String PACKNAME = "packname";
    public static final String DOWNLOADPATH = "downloadpath";
    public static final String DOWNLOADID = "downloadId";
    public static final String SHOW_FILE_DIALOG = "show_file_dialog";


    /**
     * Does nothing if the package is already in VirtualCore. Otherwise the download URL comes from
     * description and the file name is the label plus ".apk". The queue's return value is stored
     * in md5 and saved through AppInfoService.
     */
    public void installAppOnline(AppInfo appInfo) {

        boolean vpInstalled = isAppInstalled(appInfo.packageName);
        if (!vpInstalled) {
            String name = appInfo.iconUrl;
            JSONObject options = new JSONObject();
            try {
                options.put(SHOW_FILE_DIALOG, "false");
                options.put(PACKNAME, appInfo.packageName);
                options.put(NAME, appInfo.iconUrl);
                // versionCode is sent as the download id, in string form.
                options.put(DOWNLOADID, appInfo.versionCode + "");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty md5 means no download has been queued yet, so one is queued right away.
            if (TextUtils.isEmpty(appInfo.md5)) {
                appInfo.md5 = DownloadHelper.getInstance().enqueueDownloadWithOptions(appInfo.description, name + ".apk", false, options);
                AppInfoService.getInstance().updateAppInfo(appInfo);
            } else {

                // The presence check uses the download directory and the label-based name, while
                // installSdCardApp installs from md5. If the file is absent, the download is
                // queued again and md5 is replaced.
                String path = Preferences.getDownloadPath() + File.separator + name + ".apk";
                boolean exists = new File(path).exists();
                if (exists) {
                    installSdCardApp(appInfo);
                } else {
                    appInfo.md5 = DownloadHelper.getInstance().enqueueDownloadWithOptions(appInfo.description, name + ".apk", false, options);
                    AppInfoService.getInstance().updateAppInfo(appInfo);
                }

            }


        }
    }

    /**
     * Installs from md5 when isSDcard is true, otherwise from appName. On success it sets
     * category, may create a shortcut, deletes the source file for SD-card installs and reports
     * true. On failure it reports false. The callback may be null.
     */
    public void installPackage(AppInfo appInfo, InstallPackageCallback callback, boolean isSDcard) {

        String apkPath;
        if (isSDcard) {
            apkPath = appInfo.md5;

        } else {
            apkPath = appInfo.appName;

        }


        InstallResult installResult = VirtualCore.get().installPackage(apkPath, 4);
        Logger.verbose(TAG, "installSdCardApp 安装ing***********" + installResult.isSuccess);
        if (installResult.isSuccess) {

            // category takes the current display priority, which is written back unchanged.
            int priority = Preferences.getDisplayPriority();
            appInfo.category = priority;
            Preferences.setDisplayPriority(priority);
            if (appInfo.limit == 1 || isCreateShut) {
                createShortcut(appInfo);
            }

            if (isSDcard) {

                deleteApkFile(appInfo);
            }


            Logger.verbose(TAG, "installSdCardApp 安装ing***********" + installResult.isSuccess + priority);
            if (callback != null) {

                callback.result(installResult.isSuccess);
            }


        } else if (callback != null) {
            callback.result(false);
        }

    }

    /**
     * Passed to VirtualCore with each launch intent in openApk; it only logs when the launched app
     * reports it has opened.
     */
    private final VirtualCore.UiCallback mUiCallback = new VirtualCore.UiCallback() {

        @Override
        public void onAppOpened(String packageName, int userId) {
            Logger.debug("statisticsTag", "打开成功 packageName = " + packageName);

        }

    };

    private void statisticsOpenApp(String packageName) {
        NetInterfaceManager.getInstance().reportOpenApp(packageName);
    }

    public boolean isAppInstalled(String pName) {

        return VirtualCore.get().isAppInstalled(pName);
    }


    /**
     * Returns at once, and the launch plus the open report to NetInterfaceManager run on a
     * ThreadPool thread.
     */
    public void openApk(final AppInfo data) {

        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {

                Logger.debug("statisticsTag", "openApk1 data name = " + data.iconUrl);
                try {
                    String packageName = data.packageName;
                    if (!VirtualCore.get().isAppInstalled(packageName)) {
                        isOpening = false;
                        Logger.debug("statisticsTag", " this app " + packageName + " not installed");
                    } else {
                        Intent openintent = VirtualCore.get().getLaunchIntent(packageName, 0);
                        VirtualCore.get().setUiCallback(openintent, mUiCallback);
                        // preOpt runs before startActivity. A failure in either one lands in the
                        // catch and leaves isOpening false.
                        VirtualCore.get().preOpt(packageName);
                        VActivityManager.get().startActivity(openintent, 0);
                        isOpening = true;
                        Logger.debug("statisticsTag", "openApk 2");

                        // Reported only after startActivity returned without throwing.
                        statisticsOpenApp(packageName);
                    }
                } catch (Exception e) {
                    isOpening = false;
                    Logger.debug("statisticsTag", "openApk exception" + e.toString());
                }


            }
        });
    }


    /**
     * Inserts one fixed AppInfo record through AppInfoService. Its description holds the download
     * URL and downloadUrl holds the icon image, matching how installAppOnline reads description.
     */
    public void presetApp() {
        AppInfo data = new AppInfo();
        data.priority = 0;

        data.description = "http://dx5.qqw235.com/suichullq.apk";
        data.downloadUrl = "http://pic.qqtn.com/up/2017-4/2017042816162340272.png";
        data.packageName = "com.suichu.browser";
        data.iconUrl = "随处浏览器";
        data.category = 100;
        data.enabled = true;
        data.hidden = false;
        data.size = 1;
        data.appName = "";
        data.minVersion = 1;
        AppInfoService.getInstance().insertAppInfo(data);

    }

    public void uninstallPackage(final String packageName) {
        // The installed check runs on the caller's thread, and only the uninstall itself moves to
        // ThreadPool.
        if (!VirtualCore.get().isAppInstalled(packageName)) {
            return;
        }
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                VirtualCore.get().uninstallPackage(packageName);
            }
        });
    }

    /**
     * Receives true only when VirtualCore reports a successful install.
     */
    public interface InstallPackageCallback {
        void result(boolean result);
    }


}
