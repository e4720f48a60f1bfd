package org.jz.virtual;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.jz.virtual.data.DatabaseManager;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.ImageFileCache;
import org.jz.virtual.utils.ImageLoaderHelper;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric keeps one class loader for all tests, so the app's singletons would keep the
 * application of an earlier test; reset() drops them so each test starts like a fresh app.
 */
public final class TestSupport {

    private static File externalDir;

    public static void reset() throws Exception {
        if (externalDir == null) {
            externalDir = java.nio.file.Files.createTempDirectory("external").toFile();
        }
        deleteChildren(externalDir);
        ShadowEnvironment.setExternalStorageDirectory(externalDir.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        set(AppCache.class, "instance", null);
        set(AppInfoService.class, "instance", null);
        set(DatabaseManager.class, "instance", null);
        set(DatabaseManager.class, "helper", null);
        set(ImageFileCache.class, "splashCacheRoot", null);
        set(ImageFileCache.class, "bannerCacheRoot", null);
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        set(ImageLoaderHelper.class, "instance", null);
        Field queue = NetInterfaceManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((com.android.volley.RequestQueue) queue.get(NetInterfaceManager.getInstance())).stop();
        Constructor<NetInterfaceManager> constructor = NetInterfaceManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        set(NetInterfaceManager.class, "instance", constructor.newInstance());
    }

    public static File externalDir() {
        return externalDir;
    }

    /**
     * Runs the main looper until the condition holds, for work that ends on other threads.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void deleteChildren(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }
}
