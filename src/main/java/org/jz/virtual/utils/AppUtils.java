/*
 * Static Android helpers: dp/px conversion by screen density, package lookup and launch, opening a
 * URI in a viewer, file size, Wi-Fi detection, and rewriting of ad-style URLs with placeholder
 * tokens. The network checks are instance methods, so they need an AppUtils object; everything
 * else is static.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;

public class AppUtils {
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
        // density 1.5 is 4.5, plus 0.5 gives 5.0, so 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int pxToDp(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in the other direction: 5px at density 2 is 2.5, plus 0.5 gives 3.
        return (int) (px / scale + 0.5f);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean retValue = false;
        // A null or empty name returns false without querying the PackageManager.
        if (!TextUtils.isEmpty(packageName)) {
            ApplicationInfo info;
            try {
                // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept
                // their data. An unknown name throws NameNotFoundException, which leaves the
                // result false.
                info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (null != info) {
                    retValue = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return retValue;
    }

    /**
     * getLaunchIntentForPackage gives null for a package without a launcher entry, which then
     * launches nothing. NEW_TASK is set because the context may not be an Activity.
     */
    public static void launchApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * available() gives the bytes readable without blocking, which for a local file is usually its
     * size.
     */
    public static long getFileSize(File file) throws IOException {
        long size = 0;
        // A missing file logs a message and returns 0, the same result as an empty file.
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } else {
            Logger.info("", "文件不存在");
        }
        return size;
    }

    /**
     * Unwraps a URL nested in a target= value, up to two levels, decoding each level with
     * URLDecoder and then replacing placeholders. Example: "a?target=b%3Ftarget%3Dc" decodes to
     * "b?target=c", then to "c". Input that already holds "%%" only gets its placeholders
     * replaced. An exception returns the text as rewritten so far.
     */
    private static String extractRealUrl(String originUrl){
        if(!originUrl.contains("%%")){
            try {
                String []splitedUrl = originUrl.split("target=");
                if(splitedUrl.length>1){
                    originUrl = URLDecoder.decode(splitedUrl[1]);
                    if(!originUrl.contains("%%")){
                        splitedUrl = originUrl.split("target=");
                        if(splitedUrl.length>1){
                            originUrl = URLDecoder.decode(splitedUrl[1]);
                        }
                    }
                    originUrl = replaceMacros(originUrl);
                }
            } catch (Exception ex) {
            }
        }else{
            originUrl = replaceMacros(originUrl);
        }

        return originUrl;
    }

    /**
     * Location tokens become 0.0 and touch-coordinate tokens become empty. Each group is replaced
     * only when its first token is present, so a %%LAT%% without %%LON%% stays.
     */
    private static String replaceMacros(String originUrl){
        if(originUrl.contains("%%LON%%")){
            originUrl = originUrl.replace("%%LON%%","0.0").replace("%%LAT%%", "0.0");
        }
        if(originUrl.contains("%%DOWNX%%")){
            originUrl = originUrl.replace("%%DOWNX%%","").replace("%%DOWNY%%","").replace("%%UPX%%", "").replace("%%UPY%%", "");
        }
        return originUrl;
    }

    /**
     * Null or empty input does nothing. A failure such as no activity handling the intent is
     * printed, not thrown.
     */
    public static void openUri(Context context, String advUrl) {
        try {
            if (!TextUtils.isEmpty(advUrl)) {
                Uri uri = Uri.parse(advUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when there is no active network or the lookup throws.
     */
    private NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return networkInfo;
    }

    public boolean isWifiConnected(Context context) {
        // 获取活动连接
        boolean retValue = false;
        NetworkInfo info = getActiveNetworkInfo(context);
        if (null != info) {
            // With no active network the result is false.
            retValue = ConnectivityManager.TYPE_WIFI == info.getType();
        }
        return retValue;
    }
}
