package org.jz.virtual;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;

import apiserver.ApiServer;

import org.jz.virtual.data.DatabaseManager;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.net.download.RequestParams;
import org.jz.virtual.upgrade.UpgradeChecker;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.ImageFileCache;
import org.jz.virtual.utils.ImageLoaderHelper;
import org.jz.virtual.utils.ToastUtil;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Robolectric keeps one class loader for all tests, so the app's singletons would keep the
 * application of an earlier test; reset() drops them so each test starts like a fresh app.
 */
public final class TestSupport {

    /** A local port where nothing listens: requests fail at once, and no fixed address is called. */
    public static final String NO_SERVER = "http://127.0.0.1:1";

    private static File externalDir;

    /**
     * The temporary folder is made once per run and reused, so repeated resets do not pile up
     * directories.
     */
    public static void reset() throws Exception {
        if (externalDir == null) {
            externalDir = Files.createTempDirectory("external").toFile();
        }
        // Files an earlier test left, such as a cached splash image, would otherwise be found by
        // the next test.
        deleteChildren(externalDir);
        // Until startServer overrides it, every request goes to the dead port.
        System.setProperty(RequestParams.BASE_URL_PROPERTY, NO_SERVER);
        ShadowEnvironment.setExternalStorageDirectory(externalDir.toPath());
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        set(AppCache.class, "instance", null);
        set(AppInfoService.class, "instance", null);
        set(DatabaseManager.class, "instance", null);
        set(ImageFileCache.class, "splashCacheRoot", null);
        set(ImageFileCache.class, "bannerCacheRoot", null);
        // ImageLoader is a library singleton. It is destroyed so that the next init takes a
        // configuration built on the current application.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        set(ImageLoaderHelper.class, "instance", null);
        set(UpgradeChecker.class, "instance", null);
        set(ToastUtil.class, "mToast", null);
        set(ToastUtil.class, "mLastMessage", null);
        // The old queue's dispatcher threads are stopped before the manager is replaced, so they
        // do not keep serving requests from an earlier test.
        Field queue = NetInterfaceManager.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        ((com.android.volley.RequestQueue) queue.get(NetInterfaceManager.getInstance())).stop();
        // The constructor is private. Reflection builds a fresh manager with its own queue.
        Constructor<NetInterfaceManager> constructor = NetInterfaceManager.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        set(NetInterfaceManager.class, "instance", constructor.newInstance());
        // The database singletons are not thread-safe: open them on the main thread first, as
        // the app's first screen does, before any response stores into them.
        AppInfoService.getInstance().searchApps(null);
    }

    /**
     * A copy of the API stand-in's sample data, for a test to change.
     */
    public static File sampleData() throws Exception {
        // Each call gets a new folder, so a test's edits never touch the stub's own data.
        File copy = Files.createTempDirectory("apidata").toFile();
        copy(new File("stubs/apiserver/data"), copy);
        return copy;
    }

    /**
     * UTF-8 is explicit, so non-ASCII text is written the same way whatever the default charset
     * is.
     */
    public static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Starts the API stand-in on the data folder and points the app at it.
     */
    public static ApiServer startServer(File data) throws Exception {
        ApiServer server = ApiServer.start(data, 0);
        // The base URL is read back from the running server, so the port does not have to be known
        // in advance.
        System.setProperty(RequestParams.BASE_URL_PROPERTY, server.getBaseUrl());
        return server;
    }

    private static void copy(File from, File to) throws Exception {
        for (File file : from.listFiles()) {
            File target = new File(to, file.getName());
            // statistics.log is never copied, so every copy starts without it.
            if (file.getName().equals("statistics.log")) {
                continue;
            } else if (file.isDirectory()) {
                target.mkdirs();
                copy(file, target);
            } else {
                Files.copy(file.toPath(), target.toPath());
            }
        }
    }

    /**
     * Only static fields can be set here, because the target is null. A renamed field throws
     * NoSuchFieldException instead of being skipped silently.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Deletion is depth-first, so each directory is empty before it is deleted. The directory
     * itself is kept. On a plain file, listFiles gives null and the recursion stops.
     */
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
