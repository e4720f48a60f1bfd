/*
 * Thin wrappers over android.util.Log with one constant switch per level. All switches are true,
 * so every call logs. Because they are compile-time constants, setting one to false lets the
 * compiler drop that level's Log calls, though callers still build their message strings.
 */
package org.jz.virtual.utils;

import android.util.Log;

public final class Logger {

    private static final boolean VERBOSE_ENABLED = true;
    private static final boolean DEBUG_ENABLED = true;
    private static final boolean INFO_ENABLED = true;
    private static final boolean WARN_ENABLED = true;
    private static final boolean ERROR_ENABLED = true;
    private static final boolean ASSERT_ENABLED = true;

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        if (VERBOSE_ENABLED) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (VERBOSE_ENABLED) {
            Log.v(tag, msg, tr);
        }
    }

    /**
     * Logs the throwable alone, with no message text.
     */
    public static void warn(String tag, Throwable tr) {
        if (WARN_ENABLED) {
            Log.w(tag, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (DEBUG_ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (DEBUG_ENABLED) {
            Log.d(tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (INFO_ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (INFO_ENABLED) {
            Log.i(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (WARN_ENABLED) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (WARN_ENABLED) {
            Log.w(tag, msg, tr);
        }
    }

    public static void error(String tag, String msg) {
        if (ERROR_ENABLED) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (ERROR_ENABLED) {
            Log.e(tag, msg, tr);
        }
    }
}
