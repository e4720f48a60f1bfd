/*
 * Answers device and app questions through static calls on the application held by SpaceApp, the
 * platform Build constants, Environment and the telephony service. The package readers and the
 * IMEI reader catch every exception and fall back to "" or 0, so their callers get a value instead
 * of an error. The storage, display and scan helpers pass on whatever the platform returns.
 */
package org.jz.virtual.utils.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

import org.jz.virtual.SpaceApp;

/**
 * Static facts about this device and this app.
 */
public class DeviceInfo {

    /**
     * Reads this app's own package entry with no extra flags; it throws when the package manager
     * cannot find it, and both callers turn that into a fallback value.
     */
    private static PackageInfo getPackageInfo() throws Exception {
        Context context = SpaceApp.getApplication();
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    /**
     * Returns "" when the package cannot be read.
     */
    public static String getAppVersion() {
        try {
            return getPackageInfo().versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getAppVersionCode() {
        try {
            return getPackageInfo().versionCode;
        } catch (Exception e) {
            // Returns 0 when the package cannot be read.
            return 0;
        }
    }

    /**
     * Returns "" without the phone permission or a telephony service.
     */
    public static String getImei(Context context) {
        try {
            // If getSystemService returns null, the call on tm throws and the catch below yields
            // "".
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceModel() {
        return getModel();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static float getDensity() {
        // The dp-to-pixel scale, for example 2.0 on an xhdpi screen.
        return getDisplayMetrics().density;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return SpaceApp.getApplication().getResources().getDisplayMetrics();
    }

    public static String getStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdcardAvailable() {
        return hasExternalStorage();
    }

    /**
     * True when the volume holding the path has more than the given bytes free.
     */
    public static boolean hasEnoughSpace(String path, long size) {
        // Strictly greater, so a volume with exactly size bytes free gives false: 100 free and
        // size 100 is false.
        return new File(path).getUsableSpace() > size;
    }

    /**
     * Lets the media store pick up a finished download.
     */
    public static void scanFile(String path) {
        // No MIME types and no completion callback are passed, so nothing reports when the scan is
        // done.
        MediaScannerConnection.scanFile(SpaceApp.getApplication(), new String[]{path}, null, null);
    }
}
