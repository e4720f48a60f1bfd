/*
 * Static access to two SharedPreferences files: SPACE, which clearSpacePrefs can wipe, and
 * NoRecovery, which nothing here clears. Every setter commits synchronously on the calling thread
 * and discards commit's boolean result. Getters default to 0, false or an empty string. Also
 * resolves the download folder, defaulting to FoldSpace/download on external storage, which
 * getDownloadPath creates when the default is in use.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

import org.jz.virtual.SpaceApp;
import org.jz.virtual.utils.device.DeviceInfo;

public final class Preferences {

    public static final boolean FLAG_ENABLED = false;
    /**
     * Default returned by getSpaceString(key) for a missing key.
     */
    public static final String EMPTY_STRING = "";

    private static final String PREFS_SPACE = "SPACE";
    /**
     * Name of the second preferences file, whose values survive clearSpacePrefs.
     */
    public static final String PREFS_NO_RECOVERY = "NoRecovery";


    /**
     * Stored in NoRecovery; getDisplayPriority applies an offset when reading it.
     */
    public static final String KEY_DISPLAY_PRIORITY = "DisplayPriority_auto_cardinal";


	public static final String KEY_DOWNLOAD_PATH = "download_path";
    /**
     * Read by getDownloadPath, which falls back to the default folder when this key is unset.
     */
    public static final String KEY_SETTING_DOWNLOAD_PATH = "setting_download_path";


    /**
     * Written only through setUpgradeFlag, into NoRecovery.
     */
    private static final String KEY_UPGRADE_FLAG = "key_upgrade_flag";

    public static final String KEY_TIMESTAMP_APPUP = "timestamp_appup";

    public static final String KEY_TIMESTAMP_BANNER = "timestamp_banner";

    public static final String KEY_TIMESTAMP_SPLASH_AD = "timestamp_splash_ad";

    public static final String KEY_TIMESTAMP_APPLIST_AD = "timestamp_applistad";

    public static final String KEY_TIMESTAMP_STATS_START_UP = "timestamp_statistics_start_up";

    public static final String KEY_TIMESTAMP_STATS_OPEN_APP = "timestamp_statistics_open_app";

    public static final String KEY_LOAD_IMAGE_ABLE = "key_load_image_able";

    public static final String KEY_NO_IMAGE_MODE = "no_image_mode";

    public static final String KEY_STATS_CACHE_START_UP = "key_statistics_cache_start_up";

    public static final String KEY_STATS_CACHE_OPEN_APP = "key_statistics_cache_open_app";

    public static final String KEY_UPDATE_ONE_DAY = "key_update_one_day";

    public static final String KEY_UPDATE_TEN_MINUTE = "key_update_ten_minute";
    public static final String KEY_UPDATE_TEN_MINUTE_COUNT = "key_update_ten_minute_count";
    public static final String KEY_UPDATE_TEN_MINUTE_TIME = "key_update_ten_minute_time";
    public static final String KEY_UPDATE_API = "key_update_api";
    /**
     * 根目录
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + PathConstants.rootFolder + File.separator;

    /**
     * 下载目录
     */
    private static final String DOWNLOAD_PATH = ROOT_PATH + PathConstants.downloadFolder;


    public static void setDisplayPriority(int priority) {
        setNoRecoveryInt(KEY_DISPLAY_PRIORITY, priority);
    }

    public static int getDisplayPriority() {
        // Subtracts one from the stored value, so a never-set key yields -1 and
        // setDisplayPriority(3) reads back as 2.
        return getNoRecoveryInt(KEY_DISPLAY_PRIORITY) - 1;
    }


    /**
     * Looked up on every call; the framework caches instances by name, so every call sees the same
     * in-memory map.
     */
    public static SharedPreferences getSpacePrefs() {
        return SpaceApp.getApplication().getSharedPreferences(PREFS_SPACE, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getNoRecoveryPrefs() {
        return SpaceApp.getApplication().getSharedPreferences(PREFS_NO_RECOVERY, Context.MODE_PRIVATE);
    }

    /**
     * Opens the same file as getNoRecoveryPrefs with MODE_MULTI_PROCESS, so it is reloaded when
     * another process has changed it.
     */
    public static SharedPreferences getNoRecoveryMultiProcessPrefs() {
        return SpaceApp.getApplication().getSharedPreferences(PREFS_NO_RECOVERY, Context.MODE_MULTI_PROCESS);
    }

    /**
     * Each setter opens a fresh editor and commits a single change before returning.
     */
    public static void setSpaceInt(String key, int value) {
        spaceEditor().putInt(key, value).commit();
    }

    public static int getSpaceInt(String key) {
        return getSpaceInt(key, 0);
    }

    public static int getSpaceInt(String key, int defaultValue) {
        return getSpacePrefs().getInt(key, defaultValue);
    }

    public static void setSpaceLong(String key, long value) {
        spaceEditor().putLong(key, value).commit();
    }

    public static long getSpaceLong(String key) {
        return getSpaceLong(key, 0);
    }

    public static long getSpaceLong(String key, long defaultValue) {
        return getSpacePrefs().getLong(key, defaultValue);
    }

    public static int getNoRecoveryInt(String key) {
        return getNoRecoveryPrefs().getInt(key, 0);
    }

    public static long getNoRecoveryLong(String key) {
        return getNoRecoveryPrefs().getLong(key, 0);
    }

    public static void setSpaceString(String key, String value) {
        spaceEditor().putString(key, value).commit();
    }


    public static void setSpaceBoolean(String key, boolean value) {
        spaceEditor().putBoolean(key, value).commit();
    }

    public static void setNoRecoveryInt(String key, int value) {
        noRecoveryEditor().putInt(key, value).commit();
    }

    public static void setNoRecoveryLong(String key, long value) {
        noRecoveryEditor().putLong(key, value).commit();
    }

    public static void setNoRecoveryBoolean(String key, boolean value) {
        noRecoveryEditor().putBoolean(key, value).commit();
    }

    public static boolean getSpaceBoolean(String key) {
        return getSpaceBoolean(key, false);
    }

    public static boolean getSpaceBoolean(String key, boolean defaultValue) {
        return getSpacePrefs().getBoolean(key, defaultValue);
    }

    public static boolean getNoRecoveryBoolean(String key, boolean defaultValue) {
        return getNoRecoveryPrefs().getBoolean(key, defaultValue);
    }

    public static String getSpaceString(String key) {
        return getSpaceString(key, EMPTY_STRING);
    }

    public static String getSpaceString(String key, String defaultValue) {
        return getSpacePrefs().getString(key, defaultValue);
    }

    public static void setUpgradeFlag(boolean value){
        setNoRecoveryBoolean(KEY_UPGRADE_FLAG,value);
    }

    /**
     * Removes every SPACE key, including a custom download path, which then reverts to the
     * default. NoRecovery values such as the upgrade flag and display priority remain.
     */
    public static void clearSpacePrefs() {
        spaceEditor().clear().commit();
    }


    public static String getDownloadPath(){
        // A user-set path is returned as stored, with no check or folder creation. Only the
        // default path triggers mkdirs.
        String path = getSpaceString(KEY_SETTING_DOWNLOAD_PATH, DOWNLOAD_PATH);
        if (DOWNLOAD_PATH.equals(path)) {
            // Without external storage, the default path is still returned but not created. A
            // failed mkdirs also returns it unchanged.
            if (DeviceInfo.hasExternalStorage()) {
                File file = new File(DOWNLOAD_PATH);
                if (!file.exists()) {//如果目录不存在
                    if (file.mkdirs()) {//创建多级目录
                    } else {
                    }
                }
            }
        }
        return path;
    }


    /**
     * A new editor on each call, so changes from separate setters are never batched.
     */
    private static SharedPreferences.Editor spaceEditor() {
        return getSpacePrefs().edit();
    }

    private static SharedPreferences.Editor noRecoveryEditor() {
        return getNoRecoveryPrefs().edit();
    }

    private static SharedPreferences.Editor multiProcessEditor() {
        return getNoRecoveryMultiProcessPrefs().edit();
    }



}
