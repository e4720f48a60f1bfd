/*
 * Turns a package installed on the device into an AppInfo record for the virtual space, and passes
 * shortcut requests on to a shared AppManager. buildAppInfo drops the host package and, through
 * isSystemApp, system packages. It then fills the record from the ApplicationInfo, turning the
 * icon into bytes with drawableToBitmap and BitmapUtil, and reads the user count from VirtualCore.
 * The one instance reached through getInstance owns the AppManager that handleShortcut uses.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lody.virtual.GmsSupport;
import com.lody.virtual.client.core.VirtualCore;
import com.lody.virtual.remote.InstalledAppInfo;

import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.manager.AppManager;

public class AppInfoUtil {
    public static final String LOG_TAG = "UpdateUtil";
    private AppManager  mAppManager;
    private static AppInfoUtil sInstance;

    /**
     * Builds the single instance on the first call; later calls return it, and with it the same
     * AppManager.
     */
    public static AppInfoUtil getInstance() {
        if(sInstance == null) {
            sInstance = new AppInfoUtil();
        }

        return sInstance;
    }

    private AppInfoUtil() {
        mAppManager = new AppManager();
    }

    /**
     * A package counts as system only if it has FLAG_SYSTEM and is not in the GMS family, so GMS
     * packages pass the filter in buildAppInfo like user apps.
     */
    private boolean isSystemApp(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
            && !GmsSupport.isGmsFamilyPackage(pInfo.packageName);
    }

    /**
     * A BitmapDrawable gives its own bitmap; any other drawable, such as an adaptive or vector
     * icon, is drawn at its intrinsic size (at least 1 px) onto a new bitmap.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable)drawable;
            return bd.getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
            Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Returns null for the host package, for system apps, and when neither publicSourceDir nor
     * sourceDir is set. Otherwise it returns a record with priority and minVersion fixed at 1 and
     * hidden false. publicSourceDir is preferred when both are set.
     */
    public AppInfo buildAppInfo(Context context, PackageInfo pPackageInfo) {

        AppInfo appInfo = null;
        PackageManager pPackageManager = context.getPackageManager();
        if (!(VirtualCore.get().getHostPkg().equals(pPackageInfo.packageName) || isSystemApp(pPackageInfo))) {
            ApplicationInfo applicationInfo = pPackageInfo.applicationInfo;
            String apkPath = applicationInfo.publicSourceDir != null ? applicationInfo.publicSourceDir
                : applicationInfo.sourceDir;
            if (apkPath != null) {
                appInfo = new AppInfo();
                appInfo.priority = 1;
                appInfo.packageName = pPackageInfo.packageName;
                appInfo.hidden = false;
                // As assigned here, appName holds the APK path and iconUrl holds the visible label
                // from loadLabel.
                appInfo.appName = apkPath;
                Drawable drawable = applicationInfo.loadIcon(pPackageManager);
                Bitmap iconBitmap = drawableToBitmap(drawable);
                byte[] iconByteArray = BitmapUtil.toBytes(iconBitmap);
                AppBitmap appBitmap = new AppBitmap(iconByteArray);
                appInfo.icon = appBitmap;
                appInfo.iconUrl = applicationInfo.loadLabel(pPackageManager).toString();
                // size is the number of virtual-space users that have the package installed under
                // user 0's lookup. If VirtualCore has no record for the package, size keeps
                // AppInfo's default.
                InstalledAppInfo installedAppInfo = VirtualCore.get().getInstalledAppInfo(pPackageInfo.packageName, 0);
                if (installedAppInfo != null) {
                    appInfo.size = installedAppInfo.getInstalledUsers().length;
                }

                // category takes the stored display priority, and the same value is written
                // straight back to Preferences.
                appInfo.category = Preferences.getDisplayPriority();
                Preferences.setDisplayPriority(appInfo.category);
                appInfo.minVersion = 1;
            }
        }
        return appInfo;
    }

    /**
     * Action 1 creates a shortcut and 2 removes it through the shared AppManager; any other value
     * does nothing.
     */
    public void handleShortcut(int pAction, AppInfo pAppInfo) {
        switch (pAction) {
            case 1:
                Logger.verbose(LOG_TAG, "createShortcut");
                mAppManager.createShortcut(pAppInfo);
                break;

            case 2:
                Logger.verbose(LOG_TAG, "removeShortcut");
                mAppManager.removeShortcut(pAppInfo);
                break;
        }
    }
}
