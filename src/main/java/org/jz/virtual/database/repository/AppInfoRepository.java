/*
 * Translates AppInfo objects to and from rows of table_app_list and performs the row operations
 * through the base repository helpers. Rows are keyed by _id, which is read from and written to
 * the AppInfo versionCode field. Each column is paired with a field whose name often differs, so
 * toContentValues and cursorToList must keep the same pairings. Inserting first tries an update of
 * the same _id and only inserts when nothing matched.
 */
package org.jz.virtual.database.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.data.DatabaseConstants;

public class AppInfoRepository extends BaseRepository<AppInfo> implements Repository<AppInfo> {

  public  AppInfoRepository(Context context) {
        super(context);
    }

    @Override
    public long insert(AppInfo object) {
        return insertAppInfo(object);
    }

    @Override
    public int delete(AppInfo object) {
        return deleteAppInfo(object);
    }

    @Override
    public int update(AppInfo object) {
        return updateAppInfo(object);
    }

    public long insertAppInfo(AppInfo appInfo) {
        // -2 is returned when nothing was inserted: either appInfo is null, or the update already
        // changed at least one row. Otherwise the result comes from insertItem: a new row id, or
        // -1 or 0 on failure.
        long insertRet = -2;
        ContentValues values = toContentValues(appInfo);
        if (values != null) {
            // Example: versionCode 5 with a stored row whose _id is 5 gives updateRet 1 and no
            // insert. With versionCode 0 no _id is put, the update looks for _id '0', and if no
            // row has that id the insert lets SQLite assign one.
            int updateRet = updateAppInfo(appInfo);
            //update first,if no updated item,then insert
            if (updateRet <= 0) {

                insertRet = insertItem(DatabaseConstants.TABLE_APP_LIST, null, values);
            }
        }
        return insertRet;
    }

    /**
     * Reads from the cursor's current position to its end, so a freshly queried cursor yields
     * every row; the cursor is left open here and is closed by its caller.
     */
    public List<AppInfo> cursorToList(Cursor c) {
        List<AppInfo> ret = new ArrayList<AppInfo>();

        while (c.moveToNext()) {

            int columnIndex = DatabaseConstants.DEFAULT_INT;

            AppInfo appInfo = new AppInfo();

            // Each column is looked up by name and skipped when absent, so a query with a narrower
            // projection leaves the matching AppInfo fields at their defaults.
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_ID);
            if (isValidColumn(columnIndex)) {
                appInfo.versionCode = c.getInt(columnIndex);
            }

            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_PACKAGE_NAME);
            if (isValidColumn(columnIndex)) {
                appInfo.packageName = c.getString(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_PATH);
            if (isValidColumn(columnIndex)) {
                appInfo.appName = c.getString(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_FAST_OPEN);
            if (isValidColumn(columnIndex)) {
                // Any nonzero stored value maps to true, matching the 1 or 0 written by
                // toContentValues.
                if (c.getInt(columnIndex) == 0){
                    appInfo.hidden = false;
                }else {
                    appInfo.hidden = true;
                }

            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_ICON);
            if (isValidColumn(columnIndex)) {
                byte[] bmp = c.getBlob(columnIndex);

                // A NULL blob leaves icon unset rather than wrapping empty data.
                if ( bmp != null) {
                    appInfo.icon = new AppBitmap(bmp);
                }
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_NAME);
            if (isValidColumn(columnIndex)) {
                appInfo.iconUrl = c.getString(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_CLONE_COUNT);
            if (isValidColumn(columnIndex)) {
                appInfo.size = c.getInt(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_IS_FIRST_OPEN);
            if (isValidColumn(columnIndex)) {
                if (c.getInt(columnIndex) == 0){
                    appInfo.enabled = false;
                }else {
                    appInfo.enabled = true;
                }

            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_ICON_URL);
            if (isValidColumn(columnIndex)) {
                appInfo.downloadUrl = c.getString(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_DELETABLE);
            if (isValidColumn(columnIndex)) {
                appInfo.minVersion = c.getInt(columnIndex);
            }

            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_DISPLAY_PRIORITY);
            if (isValidColumn(columnIndex)) {
                appInfo.category = c.getInt(columnIndex);
            }

            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_DOWNLOAD_URL);
            if (isValidColumn(columnIndex)) {
                appInfo.description = c.getString(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_DOWNLOAD_PATH);
            if (isValidColumn(columnIndex)) {
                appInfo.md5 = c.getString(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_IS_ONLINE);
            if (isValidColumn(columnIndex)) {
                appInfo.priority = c.getInt(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_OPEN_TYPE);
            if (isValidColumn(columnIndex)) {
                appInfo.flags = c.getInt(columnIndex);
            }
            columnIndex = c.getColumnIndex(DatabaseConstants.COLUMN_URL);
            if (isValidColumn(columnIndex)) {
                appInfo.signature = c.getString(columnIndex);
            }
            columnIndex = c.getColumnIndex((DatabaseConstants.COLUMN_WIFIABLE));
            if (isValidColumn(columnIndex)) {
                appInfo.rank = c.getInt(columnIndex);
            }
            columnIndex = c.getColumnIndex((DatabaseConstants.COLUMN_SHORTCUT));
            if (isValidColumn(columnIndex)) {
                appInfo.limit = c.getInt(columnIndex);
            }
            columnIndex = c.getColumnIndex((DatabaseConstants.COLUMN_WAKE_UP));
            // Checking for an index of at least 0 is the same test as isValidColumn, since
            // getColumnIndex yields -1 for a missing column.
            if (columnIndex >= 0) {
                appInfo.state = c.getInt(columnIndex);
            }
            columnIndex = c.getColumnIndex((DatabaseConstants.COLUMN_INTERVAL_KEY));
            if (columnIndex >= 0) {
                appInfo.type = c.getInt(columnIndex);
            }
            columnIndex = c.getColumnIndex((DatabaseConstants.COLUMN_KEY_UPDATE_CYCLE));
            if (columnIndex >= 0) {
                appInfo.updateCycleKeyPrefix = c.getString(columnIndex);
            }
            ret.add(appInfo);

        }
        return ret;
    }

    @Override
    public void deleteAll() {
        // A null where clause removes every row of the table; the deleted count is dropped.
        deleteItem(DatabaseConstants.TABLE_APP_LIST, null, null);
    }

    @Override
    public List<AppInfo> getAll() {
        return null;
    }

    /**
     * appInfo must not be null, since versionCode is read for the where argument; versionCode 7
     * becomes the string 7 and updates the row with _id 7. For a non-null appInfo the values are
     * never empty, because several columns are always put.
     */
    public int updateAppInfo(AppInfo appInfo) {
        ContentValues values = toContentValues(appInfo);
        return updateItem(DatabaseConstants.TABLE_APP_LIST, values, DatabaseConstants.COLUMN_ID + " = ?", new String[]{appInfo.versionCode + ""});
    }

    public int deleteAppInfo(AppInfo appInfo) {
        // Deletes by _id equal to versionCode and returns the number of rows removed, which is 0
        // when none matched or the delete failed.
        return deleteItem(DatabaseConstants.TABLE_APP_LIST, DatabaseConstants.COLUMN_ID + " = ?", new String[]{appInfo.versionCode + ""});
    }

    /**
     * Returns null for a null appInfo. Most columns are put only when the field holds a usable
     * value, so on update an unset field leaves the stored column alone, and on insert that column
     * stays NULL.
     */
    public ContentValues toContentValues(final AppInfo appInfo) {
        ContentValues values = null;
        if (appInfo != null) {

            values = new ContentValues();

            int id = appInfo.versionCode;
            String packageName = appInfo.packageName;
            String appName = appInfo.appName;
            boolean fastOpen = appInfo.hidden;
            AppBitmap icon =  appInfo.icon;
            String iconUrl = appInfo.iconUrl;
            int cloneCount = appInfo.size;
            boolean isFirstOpen = appInfo.enabled;
            String iconUrlNew = appInfo.downloadUrl;
            int deleteble = appInfo.minVersion;
            int displayPriority = appInfo.category;
            String downloadUrl = appInfo.description;
            String downLoadPath = appInfo.md5;
            int isOnline = appInfo.priority;
            int openType = appInfo.flags;
            String url = appInfo.signature;
            int wifiable = appInfo.rank;
            int shortcut = appInfo.limit;
            int wakeUp = appInfo.state;
            int intervalKey = appInfo.type;
            String keyUpdateCycle = appInfo.updateCycleKeyPrefix;

            // Only positive ids are written; 0 or less leaves _id out, so an insert gets a
            // generated key.
            if (id > DatabaseConstants.DEFAULT_INT) {
                values.put(DatabaseConstants.COLUMN_ID, id);
            }
            // DEFAULT_INT - 1 is -1, so 0 and above are written and a negative limit is skipped;
            // the same rule holds for priority, flags and rank below.
            if (shortcut > DatabaseConstants.DEFAULT_INT - 1 ) {
                values.put(DatabaseConstants.COLUMN_SHORTCUT, shortcut);
            }
           if (!TextUtils.isEmpty(packageName)) {
                values.put(DatabaseConstants.COLUMN_PACKAGE_NAME, packageName);
            }
            if (!TextUtils.isEmpty(appName)) {
                values.put(DatabaseConstants.COLUMN_PATH, appName);
            }
            // Booleans are always written as 1 or 0, so an update always overwrites both flag
            // columns.
            if (fastOpen){
                values.put(DatabaseConstants.COLUMN_FAST_OPEN, 1);
            }else {
                values.put(DatabaseConstants.COLUMN_FAST_OPEN, 0);
            }
            if (icon != null) {
                values.put(DatabaseConstants.COLUMN_ICON, icon.getData());
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                values.put(DatabaseConstants.COLUMN_NAME, iconUrl);
            }
            // A size of 0 or less is not written, so an update cannot bring a stored clone count
            // back to 0 through this path.
            if (cloneCount > DatabaseConstants.DEFAULT_INT) {
                values.put(DatabaseConstants.COLUMN_CLONE_COUNT, cloneCount);
            }
            if (isFirstOpen){
                values.put(DatabaseConstants.COLUMN_IS_FIRST_OPEN, 1);
            }else {
                values.put(DatabaseConstants.COLUMN_IS_FIRST_OPEN, 0);
            }
            if (!TextUtils.isEmpty(iconUrlNew)) {
                values.put(DatabaseConstants.COLUMN_ICON_URL, iconUrlNew);
            }
            if (!TextUtils.isEmpty(downloadUrl)) {
                values.put(DatabaseConstants.COLUMN_DOWNLOAD_URL, downloadUrl);
            }
            if (!TextUtils.isEmpty(downLoadPath)) {
                values.put(DatabaseConstants.COLUMN_DOWNLOAD_PATH, downLoadPath);
            }
            if (isOnline > DatabaseConstants.DEFAULT_INT  - 1) {
                values.put(DatabaseConstants.COLUMN_IS_ONLINE, isOnline);
            }
            if (openType > DatabaseConstants.DEFAULT_INT - 1) {
                values.put(DatabaseConstants.COLUMN_OPEN_TYPE,openType);
            }
            if (!TextUtils.isEmpty(url)) {
                values.put(DatabaseConstants.COLUMN_URL, url);
            }
            if ( wifiable > DatabaseConstants.DEFAULT_INT - 1) {
                values.put(DatabaseConstants.COLUMN_WIFIABLE, wifiable);
            }
            // state, updateCycleKeyPrefix, minVersion and category are written unconditionally, so
            // an update always replaces them, a null prefix included.
            values.put(DatabaseConstants.COLUMN_WAKE_UP, wakeUp);
            // Only a positive type is written; 0 or less leaves intervalKey unchanged on update.
            if (intervalKey > DatabaseConstants.DEFAULT_INT) {
                values.put(DatabaseConstants.COLUMN_INTERVAL_KEY, intervalKey);;
            }
            values.put(DatabaseConstants.COLUMN_KEY_UPDATE_CYCLE, keyUpdateCycle);;
             values.put(DatabaseConstants.COLUMN_DELETABLE, deleteble);
            values.put(DatabaseConstants.COLUMN_DISPLAY_PRIORITY, displayPriority);
        }
        return values;
    }

}
