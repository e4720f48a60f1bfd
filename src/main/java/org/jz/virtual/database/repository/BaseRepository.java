/*
 * Supplies the shared database access that record repositories build on. The helper comes from the
 * DatabaseManager singleton, and queries turn a cursor into a list through the subclass's
 * cursorToList. Inserts, updates and deletes each run in their own transaction. Any
 * RuntimeException is logged and replaced by a default result (an empty list, 0 rows or record id
 * 0), so callers see no exception.
 */
package org.jz.virtual.database.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.jz.virtual.data.DatabaseConstants;
import org.jz.virtual.data.DatabaseHelper;
import org.jz.virtual.data.DatabaseManager;
import org.jz.virtual.utils.Logger;

public abstract class BaseRepository<T> {
    private static final String TAG = "BaseRepository";
    protected DatabaseHelper helper;
    public static final int DEFAULT_LIMIT = 30;
    public static final int STATUS_DEFAULT = 0;

    public BaseRepository(Context context) {
        // The first repository created decides which context builds the shared helper; later
        // contexts are ignored.
        helper = DatabaseManager.getInstance(context).getHelper();
    }

    public abstract ContentValues toContentValues(T object);

    public boolean isValidColumn(int columnIndex) {
        // getColumnIndex returns -1 for a missing column, so only that value is treated as absent.
        if (columnIndex == DatabaseConstants.NO_VALUE) {
            return false;
        } else {
            return true;
        }
    }

    public <T> List<T> queryItems(String tableName, String[] projectionResult, String selection, String[] selectionArgs, String groupBy, String having,
                                        String sortOrder, Integer limit) {
        Cursor cursor = null;
        List<T> result = new ArrayList<T>();
        try {
            // A limit of 30 is sent as the string 30 to the LIMIT clause; a null limit queries
            // without one.
            if (limit != null) {
                cursor = helper.getReadableDatabase().query(tableName, projectionResult, selection, selectionArgs, groupBy, having, sortOrder, limit+"");
            } else {
                cursor = helper.getReadableDatabase().query(tableName, projectionResult, selection, selectionArgs, groupBy, having, sortOrder);
            }
            // The list is built before the finally block closes the cursor, and on an error the
            // result stays the empty list created above.
            result = cursorToList(cursor);
        } catch (RuntimeException e) {
            Logger.verbose(TAG, "query error. ", e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }
    public abstract <T> List<T> cursorToList(Cursor c);

    public int updateItem(String tableName, ContentValues values, String where, String[] whereArgs) {

        int rowCount = 0;
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            rowCount = database.update(tableName, values, where, whereArgs);
            // Marking success only after the update returns makes endTransaction commit; if the
            // update throws, the transaction rolls back and rowCount stays 0.
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Logger.verbose(TAG, "updateItem error. ", e);
        } finally {
            database.endTransaction();
        }
        return rowCount;
    }

    public int deleteItem(String tableName, String where, String[] whereArgs) {

        int rowCount = 0;
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            rowCount = database.delete(tableName, where, whereArgs);
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Logger.verbose(TAG, "deleteItem error. ", e);
        } finally {
            database.endTransaction();
        }
        return rowCount;
    }

    public long insertItem(String tableName, String nullColumnHack, ContentValues values) {
        long recordId = 0;
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            // SQLiteDatabase.insert reports a failed insert as -1, while a caught exception leaves
            // 0, so callers can see either value on failure.
            recordId = database.insert(tableName, nullColumnHack, values);
            database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Logger.verbose(TAG, "insertItem error. ", e);
        } finally {
            database.endTransaction();
        }
        return recordId;
    }
}
