/*
 * Gives callers one entry point for app records, forwarding insert, update, delete and clear calls
 * straight to an AppInfoRepository. It adds a search that filters table_app_list by a term and
 * orders the rows by display priority ascending. The instance is created on the first getInstance
 * call, using the application context from SpaceApp.
 */
package org.jz.virtual.data.dao;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import org.jz.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.data.DatabaseConstants;
import org.jz.virtual.database.repository.AppInfoRepository;

public class AppInfoService implements DataService<AppInfo> {
    private static AppInfoService instance;
    private AppInfoRepository appInfoRepository;

    private AppInfoService(Context context) {
        appInfoRepository = new AppInfoRepository(context);
    }

    public static AppInfoService getInstance() {
        if (null == instance) {
            instance = new AppInfoService(SpaceApp.getApplication().getApplicationContext());
        }
        return instance;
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
        return appInfoRepository.insertAppInfo(appInfo);
    }


    public int updateAppInfo(AppInfo appInfo) {
        return appInfoRepository.updateAppInfo(appInfo);
    }

    public int deleteAppInfo(AppInfo appInfo) {
        return appInfoRepository.deleteAppInfo(appInfo);
    }

    @Override
    public void deleteAll() {
        appInfoRepository.deleteAll();
    }

    /**
     * No limit is passed and the projection is null, so every matching row comes back with all of
     * its columns; a null or empty term returns the whole table.
     */
    public List<AppInfo> searchApps(String q) {
        String selection = buildSearchSelection(q);
        return appInfoRepository.queryItems(DatabaseConstants.TABLE_APP_LIST, null, selection, null, null, null, DatabaseConstants.COLUMN_DISPLAY_PRIORITY
                + DatabaseConstants.ORDER_ASC, null);
    }

    public String buildSearchSelection(String q) {
        String selection = null;
        // The term is matched as a substring of the _id column; for q = 12 the clause is _id LIKE
        // '%12%', which also matches ids 112 and 120.
        if (!TextUtils.isEmpty(q)) {
            // quotes are doubled so the term stays inside the SQL string literal
            selection = DatabaseConstants.COLUMN_ID + " LIKE '%" + q.replace("'", "''") + "%'";
        }
        return selection;
    }

}
