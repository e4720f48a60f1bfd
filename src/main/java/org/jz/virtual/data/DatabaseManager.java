package org.jz.virtual.data;

import android.content.Context;

public class DatabaseManager {
    private static  DatabaseHelper helper = null;
    private static  DatabaseManager instance = null;

    private DatabaseManager() {};


    /**
     * Lazy singleton, synchronized so the helper is built once; only the first caller's context
     * builds it.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager();
            initDatabase(context);
        }
        return instance;
    }


    private static void initDatabase(Context context) {
        helper = new DatabaseHelper(context);
        // Runs onCreate even on an existing database; this relies on CREATE TABLE IF NOT EXISTS.
        helper.onCreate(helper.getWritableDatabase());
    }


    public DatabaseHelper  getHelper(){
        return helper;
    }

}
