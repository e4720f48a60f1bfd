/*
 * Static helpers that read the application's display metrics and system dimension resources for
 * density, dp/px conversion, screen size and system bar heights. Each call reads the resources
 * afresh; nothing is cached.
 */
package org.jz.virtual.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import org.jz.virtual.SpaceApp;

public class DeviceUtil {

    public static DeviceUtil instance;

    public static final String TAG = "DeviceUtil";

    public static float getDensity(){
        Resources resources = SpaceApp.getApplication().getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        // Logs density, dpi and pixel size at debug level on every call.
        Logger.debug(DeviceUtil.TAG, "Density is " + dm.density+" densityDpi is "+dm.densityDpi+ " height: "+dm.heightPixels +" width: "+dm.widthPixels);
        return dm.density;
    }

    public static int dpToPx(int dp)
    {
        Resources resources = SpaceApp.getApplication().getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        // The cast truncates: 10 dp at density 2.75 gives 27 px, not 28.
        return (int) (dp * dm.density);
    }

    //   屏幕宽度，单位px
 public static int getScreenWidth()
 {
     Resources resources = SpaceApp.getApplication().getResources();
     final DisplayMetrics dm = resources.getDisplayMetrics();
     return dm.widthPixels;
 }


    public static int pxToDp(int px)
    {
        Resources resources = SpaceApp.getApplication().getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        // The cast truncates: 100 px at density 3.0 gives 33 dp.
        return (int) (px / dm.density);
    }

    public static int getScreenHeight()
    {
        Resources resources = SpaceApp.getApplication().getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获得状态栏高度, 找不到时返回 -1
     */
    public static int getStatusBarHeight() {
        Resources re = SpaceApp.getApplication().getResources();
        // getIdentifier returns 0 when the framework defines no such dimension, so the check below
        // yields -1.
        int resourceId = re.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? SpaceApp.getApplication().getResources().getDimensionPixelSize(resourceId) : -1;
    }

    /**
     * Unlike getStatusBarHeight, returns 0 rather than -1 when the framework has no
     * navigation_bar_height resource.
     */
    public static int getNavigationBarHeight() {
        Resources resources = SpaceApp.getApplication().getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height","dimen", "android");
        int height = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
        Log.v("dbw", "Navi height:" + height);
        return height;
    }

}
