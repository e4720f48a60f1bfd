/*
 * Looks up a system property by key, returning def when the hidden class or its get method cannot
 * be reached.
 */
package org.jz.virtual.utils.device;

/**
 * Reads android.os.SystemProperties, which the SDK hides, through reflection.
 */
public class SystemProperties {

    public static String get(String key, String def) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            // Every reflection failure ends here, so callers get def instead of an exception.
            return def;
        }
    }
}
