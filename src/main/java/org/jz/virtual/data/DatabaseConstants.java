/*
 * Holds the names and settings shared by the SQLite layer: the database file name and version
 * handed to the open helper, the app-list table with its column names, and the small numbers and
 * sort suffixes that the repositories use when building queries and content values.
 */
package org.jz.virtual.data;

public class DatabaseConstants {
    // 设置数据库版本
    public static final int DATABASE_VERSION = 2;
    // 授权
    public static final String AUTHORITY = "org.jz.virtual.provider";
    private static final String CONTENT_URI_PREFIX = "content://";
    //Database Schema
    public static final String DATABASE_NAME = "foldingspace.db";

    public static final String TABLE_APP_LIST = "table_app_list";

    /**
     * These strings are the SQL column names themselves, so changing one changes the schema, and a
     * table that already exists keeps its old columns.
     */
    public static final String COLUMN_PACKAGE_NAME = "packageName";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ICON = "icon";
    public static final String COLUMN_PATH  = "path";
    public static final String COLUMN_ID = "_id";
    public static  final  String COLUMN_FAST_OPEN = "fastOpen";
    public static  final  String COLUMN_CLONE_COUNT = "cloneCount";
    public static  final  String COLUMN_IS_FIRST_OPEN = "isFirstOpen";
    public static  final  String COLUMN_ICON_URL = "mIconUrl";
    public static  final  String COLUMN_DELETABLE = "mDeleteble";
    public static  final  String COLUMN_DISPLAY_PRIORITY = "mDisplayPriority";
    public static  final  String COLUMN_DOWNLOAD_URL = "downloadUrl";
    public static  final  String COLUMN_DOWNLOAD_PATH = "download_path";
    public static  final  String COLUMN_IS_ONLINE =  "isOnline";
    public static  final  String COLUMN_OPEN_TYPE =  "openType";
    public static  final  String COLUMN_URL =  "url";
    public static  final  String COLUMN_WIFIABLE =  "wifiable";
    public static  final  String COLUMN_SHORTCUT =  "shortcut";
    public static  final  String COLUMN_WAKE_UP =  "wakeUp";
    public static  final  String COLUMN_INTERVAL_KEY =  "intervalKey";
    public static  final  String COLUMN_KEY_UPDATE_CYCLE =  "keyUpdateCycle";

    public static final int MAX_COUNT = 1000;

    /**
     * Compared with the result of Cursor.getColumnIndex, which returns -1 when the cursor has no
     * column of that name.
     */
    public static final int NO_VALUE = -1;

    /**
     * The leading space lets the suffix be appended straight to a column name, giving for example
     * mDisplayPriority ASC.
     */
    public static final String ORDER_DESC = " DESC";

    public static final String ORDER_ASC = " ASC";

    public static final int DEFAULT_INT = 0;
}
