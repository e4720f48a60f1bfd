/*
 * Saves and restores single Java-serialized objects as private files in the application's internal
 * storage, one object per file name. A lazily created singleton takes the application context from
 * SpaceApp when it is constructed, and both methods open their files through that context.
 * writeObject replaces the named file's contents. readObject returns the stored object, or null
 * when the file is missing, unreadable or cannot be deserialized, printing the exception.
 */
package org.jz.virtual.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.jz.virtual.SpaceApp;

public class AppCache {
    /**
     * Predefined file names for cached lists, usable as the fileName argument of both methods.
     */
    public static final String MAIN_APP_LIST = "main_app_list";
    public static final String AD_BEAN_LIST = "ad_bean_list";
    public static final String BANNER_AD_BEAN_LIST = "banner_ad_bean_list";
    public static final String PROMOTION_BEAN_LIST = "promotion_bean_list";
    public static final String SWITCH_BEAN_LIST = "switch_bean_list";

    public Context context;
    private static AppCache instance = null;

    private AppCache() {
        context = SpaceApp.getApplication();
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static AppCache getInstance() {
        if (instance == null) {
            instance = new AppCache();
        }
        return instance;
    }

    /**
     * Callers must cast the result to the type that was written; a null result cannot be told
     * apart from a stored null.
     */
    public Object readObject(String fileName) {
        FileInputStream is = null;
        ObjectInputStream ois = null;
        try {
            is = context.openFileInput(fileName);
            ois = new ObjectInputStream(is);
            return ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public void writeObject(Object obj, String fileName) {
        FileOutputStream os = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE overwrites any existing file of that name and leaves it readable only
            // by this app.
            os = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(os);
            oos.writeObject(obj);
            // Flushed before the finally block closes the file stream first.
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
