/*
 * Opens and creates the app database, building the app-list table with its typed columns. onCreate
 * and onUpgrade both remember the database they are handed, and getWritableDatabase then returns
 * that remembered instance instead of asking the base helper again. DatabaseManager makes this
 * happen early by calling onCreate on the writable database right after constructing the helper.
 */
package org.jz.virtual.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.jz.virtual.utils.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "DBHelper";
    /**
     * Set only inside onCreate or onUpgrade, and null until one of them has run.
     */
    private SQLiteDatabase database = null;

    public DatabaseHelper(Context context) {
        super(context, DatabaseConstants.DATABASE_NAME, null, DatabaseConstants.DATABASE_VERSION);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (database != null) {
            return database;
        } else {
            return super.getWritableDatabase();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        database = db;
        createTable(db);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        database = db;
        // An upgrade only re-runs the create step; because that uses IF NOT EXISTS, an existing
        // table keeps its columns and rows unchanged.
        if (newVersion > oldVersion) {
            onCreate(db);
        }
    }

    private void createTable(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run on every start and upgrade without failing on an existing
        // table; _id autoincrements, so a row inserted without an _id gets a fresh one.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DatabaseConstants.TABLE_APP_LIST +
                " ("
                + DatabaseConstants.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + DatabaseConstants.COLUMN_PACKAGE_NAME + " TEXT,"
                + DatabaseConstants.COLUMN_PATH + " TEXT,"
                + DatabaseConstants.COLUMN_FAST_OPEN + " INTEGER,"
                + DatabaseConstants.COLUMN_NAME + " TEXT,"
                + DatabaseConstants.COLUMN_CLONE_COUNT + " INTEGER,"
                + DatabaseConstants.COLUMN_ICON + " BLOB,"
                + DatabaseConstants.COLUMN_IS_FIRST_OPEN + " INTEGER,"
                + DatabaseConstants.COLUMN_DISPLAY_PRIORITY + " INTEGER,"
                + DatabaseConstants.COLUMN_DELETABLE + " INTEGER,"
                + DatabaseConstants.COLUMN_IS_ONLINE + " INTEGER,"
                + DatabaseConstants.COLUMN_SHORTCUT + " INTEGER,"
                + DatabaseConstants.COLUMN_URL + " INTEGER,"
                + DatabaseConstants.COLUMN_OPEN_TYPE + " INTEGER,"
                + DatabaseConstants.COLUMN_WIFIABLE + " INTEGER,"
                + DatabaseConstants.COLUMN_DOWNLOAD_URL + " TEXT,"
                + DatabaseConstants.COLUMN_DOWNLOAD_PATH + " TEXT,"
                + DatabaseConstants.COLUMN_WAKE_UP + " TEXT,"
                + DatabaseConstants.COLUMN_INTERVAL_KEY + " TEXT,"
                + DatabaseConstants.COLUMN_KEY_UPDATE_CYCLE + " TEXT,"
                + DatabaseConstants.COLUMN_ICON_URL + " TEXT" + ");");

        Logger.debug(TAG, "createTable channel_list succeed");
    }

}
