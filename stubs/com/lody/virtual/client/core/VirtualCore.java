// Stand-in for the virtual-app engine's VirtualCore. One process plays the main, server and
// app process. "Installing" an app records package name -> apk path in the host's own
// SharedPreferences ("va_engine"), keeping its own copy of an apk that is not the phone's;
// launching uses the phone's own launch intent (or, for an app only the engine has, the first
// activity of its apk), and launcher shortcuts go through the phone launcher's legacy shortcut
// broadcasts.
package com.lody.virtual.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lody.virtual.client.hook.delegate.ComponentDelegate;
import com.lody.virtual.client.hook.delegate.PhoneInfoDelegate;
import com.lody.virtual.client.hook.delegate.TaskDescriptionDelegate;
import com.lody.virtual.remote.InstallResult;
import com.lody.virtual.remote.InstalledAppInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

public class VirtualCore {

    private static final String PREFS_NAME = "va_engine";
    private static final String KEY_APK = "apk:";           // apk:<package> -> apk path
    private static final String KEY_LAUNCHED = "launched:"; // launched:<package> -> true

    private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private static final String ACTION_UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private static final VirtualCore INSTANCE = new VirtualCore();

    private Context context;
    private String hostPkg;
    private SharedPreferences prefs;
    private boolean startup;

    // Guarded by "this".
    private final Map<String, String> installedApps = new TreeMap<>();
    private final Set<String> launchedApps = new HashSet<>();
    private final Set<String> visibleOutsidePackages = new HashSet<>();
    private final Map<Intent, UiCallback> uiCallbacks = new WeakHashMap<>();

    private AppRequestListener appRequestListener;
    private ComponentDelegate componentDelegate;
    private PhoneInfoDelegate phoneInfoDelegate;
    private TaskDescriptionDelegate taskDescriptionDelegate;

    public static VirtualCore get() {
        return INSTANCE;
    }

    // ---- nested types ---------------------------------------------------------------------

    public static abstract class VirtualInitializer {
        public void onMainProcess() {
        }

        public void onServerProcess() {
        }

        public void onVirtualProcess() {
        }
    }

    public interface AppRequestListener {
        void onRequestInstall(String path);

        void onRequestUninstall(String pkg);
    }

    public interface UiCallback {
        void onAppOpened(String packageName, int userId);
    }

    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap originIcon);

        String getName(String originName);
    }

    // ---- startup and process roles --------------------------------------------------------

    /** Starts the engine afresh for this host: state is reloaded from the host's storage. */
    public synchronized void startup(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.context = context;
        this.hostPkg = context.getPackageName();
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        installedApps.clear();
        launchedApps.clear();
        visibleOutsidePackages.clear();
        uiCallbacks.clear();
        appRequestListener = null;
        componentDelegate = null;
        phoneInfoDelegate = null;
        taskDescriptionDelegate = null;
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            String key = entry.getKey();
            if (key.startsWith(KEY_APK) && entry.getValue() instanceof String) {
                installedApps.put(key.substring(KEY_APK.length()), (String) entry.getValue());
            } else if (key.startsWith(KEY_LAUNCHED)) {
                launchedApps.add(key.substring(KEY_LAUNCHED.length()));
            }
        }
        startup = true;
    }

    public Context getContext() {
        return context;
    }

    public boolean isStartup() {
        return startup;
    }

    public String getHostPkg() {
        return hostPkg;
    }

    /**
     * Calls all three role callbacks in turn, because this stub plays every process role at once.
     * The engine calls only the callback that matches the process it runs in.
     */
    public void initialize(VirtualInitializer initializer) {
        initializer.onMainProcess();
        initializer.onServerProcess();
        initializer.onVirtualProcess();
    }

    /**
     * Always true in this stub, as are the two checks after it. In the engine, each check is true
     * only in the process that has that role.
     */
    public boolean isMainProcess() {
        return true;
    }

    public boolean isServerProcess() {
        return true;
    }

    public boolean isVAppProcess() {
        return true;
    }

    // ---- listeners and delegates ----------------------------------------------------------

    public void setAppRequestListener(AppRequestListener listener) {
        this.appRequestListener = listener;
    }

    public AppRequestListener getAppRequestListener() {
        return appRequestListener;
    }

    public void setComponentDelegate(ComponentDelegate delegate) {
        this.componentDelegate = delegate;
    }

    public ComponentDelegate getComponentDelegate() {
        return componentDelegate;
    }

    public void setPhoneInfoDelegate(PhoneInfoDelegate delegate) {
        this.phoneInfoDelegate = delegate;
    }

    public PhoneInfoDelegate getPhoneInfoDelegate() {
        return phoneInfoDelegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        this.taskDescriptionDelegate = delegate;
    }

    public TaskDescriptionDelegate getTaskDescriptionDelegate() {
        return taskDescriptionDelegate;
    }

    public synchronized void addVisibleOutsidePackage(String pkg) {
        if (pkg != null) {
            visibleOutsidePackages.add(pkg);
        }
    }

    public synchronized boolean isOutsidePackageVisible(String pkg) {
        return visibleOutsidePackages.contains(pkg);
    }

    // ---- install / uninstall --------------------------------------------------------------

    public InstallResult installPackage(String apkPath, int flags) {
        // The flags argument is ignored here, and no app is really installed: only the package
        // name and apk path are recorded. The engine uses the flags to choose its install and
        // update strategy.
        InstallResult result = new InstallResult();
        if (context == null) {
            result.error = "engine not started";
            return result;
        }
        if (apkPath == null) {
            result.error = "no apk path";
            return result;
        }
        PackageManager pm = context.getPackageManager();
        String packageName = null;
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            ApplicationInfo ai = info.applicationInfo;
            if (ai != null && (apkPath.equals(ai.sourceDir) || apkPath.equals(ai.publicSourceDir))) {
                packageName = info.packageName;
                break;
            }
        }
        if (packageName == null) {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
            if (archive != null) {
                packageName = archive.packageName;
                // Like the engine, keep an own copy, so the caller may delete its download.
                File copy = new File(context.getDir("va_apks", Context.MODE_PRIVATE), packageName + ".apk");
                try {
                    Files.copy(new File(apkPath).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException e) {
                    result.error = "cannot copy " + apkPath + ": " + e;
                    return result;
                }
                apkPath = copy.getPath();
            }
        }
        if (packageName == null) {
            result.error = "cannot resolve a package from " + apkPath;
            return result;
        }
        synchronized (this) {
            result.isUpdate = installedApps.containsKey(packageName);
            installedApps.put(packageName, apkPath);
            prefs.edit().putString(KEY_APK + packageName, apkPath).apply();
        }
        result.packageName = packageName;
        result.isSuccess = true;
        return result;
    }

    public synchronized boolean uninstallPackage(String pkg) {
        if (pkg == null || !installedApps.containsKey(pkg)) {
            return false;
        }
        installedApps.remove(pkg);
        launchedApps.remove(pkg);
        prefs.edit().remove(KEY_APK + pkg).remove(KEY_LAUNCHED + pkg).apply();
        return true;
    }

    public synchronized boolean isAppInstalled(String pkg) {
        return pkg != null && installedApps.containsKey(pkg);
    }

    /**
     * Only user 0 counts in this stub, while the engine keeps apps for several virtual users.
     */
    public boolean isAppInstalledAsUser(int userId, String pkg) {
        return userId == 0 && isAppInstalled(pkg);
    }

    public synchronized List<InstalledAppInfo> getInstalledApps(int flags) {
        List<InstalledAppInfo> list = new ArrayList<>(installedApps.size());
        for (Map.Entry<String, String> entry : installedApps.entrySet()) {
            list.add(new InstalledAppInfo(entry.getKey(), entry.getValue()));
        }
        return list;
    }

    public synchronized InstalledAppInfo getInstalledAppInfo(String pkg, int flags) {
        String apkPath = pkg == null ? null : installedApps.get(pkg);
        return apkPath == null ? null : new InstalledAppInfo(pkg, apkPath);
    }

    /** Checks that the recorded apk of an installed package is there and readable. */
    public void preOpt(String pkg) throws IOException {
        // Here this only checks that the recorded apk is a readable file. The engine optimizes the
        // app's code ahead of its first launch.
        String apkPath;
        synchronized (this) {
            apkPath = pkg == null ? null : installedApps.get(pkg);
        }
        if (apkPath == null) {
            throw new IOException("package not installed: " + pkg);
        }
        File apk = new File(apkPath);
        if (!apk.isFile() || !apk.canRead()) {
            throw new IOException("apk not readable: " + apkPath);
        }
    }

    // ---- launching ------------------------------------------------------------------------

    public synchronized Intent getLaunchIntent(String pkg, int userId) {
        if (context == null || !isAppInstalledAsUser(userId, pkg)) {
            return null;
        }
        // When the phone has the package, this stub launches the phone's own app, whereas the
        // engine launches the copy installed inside it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            // An app only the engine has: the first activity of its installed apk.
            PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(installedApps.get(pkg),
                    PackageManager.GET_ACTIVITIES);
            if (archive != null && archive.activities != null && archive.activities.length > 0) {
                intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setClassName(pkg, archive.activities[0].name);
            }
        }
        return intent;
    }

    public boolean isPackageLaunchable(String pkg) {
        return getLaunchIntent(pkg, 0) != null;
    }

    public synchronized void setUiCallback(Intent intent, UiCallback callback) {
        if (intent != null) {
            uiCallbacks.put(intent, callback);
        }
    }

    /** Used by VActivityManager: the callback registered for this very Intent object. */
    public synchronized UiCallback getUiCallback(Intent intent) {
        return intent == null ? null : uiCallbacks.get(intent);
    }

    /** Used by VActivityManager once it has started the package. */
    public synchronized void setAppLaunched(String pkg) {
        if (installedApps.containsKey(pkg) && launchedApps.add(pkg)) {
            prefs.edit().putBoolean(KEY_LAUNCHED + pkg, true).apply();
        }
    }

    /** Used by InstalledAppInfo.isLaunched. */
    public synchronized boolean isAppLaunched(String pkg) {
        return launchedApps.contains(pkg);
    }

    // ---- launcher shortcuts ---------------------------------------------------------------

    public boolean createShortcut(int userId, String pkg, OnEmitShortcutListener listener) {
        return emitShortcut(userId, pkg, listener, true);
    }

    public boolean removeShortcut(int userId, String pkg, OnEmitShortcutListener listener) {
        return emitShortcut(userId, pkg, listener, false);
    }

    private boolean emitShortcut(int userId, String pkg, OnEmitShortcutListener listener, boolean install) {
        InstalledAppInfo installed = userId == 0 ? getInstalledAppInfo(pkg, 0) : null;
        Intent launchIntent = getLaunchIntent(pkg, userId);
        if (installed == null || launchIntent == null) {
            return false;
        }
        ApplicationInfo ai = installed.getApplicationInfo(userId);
        if (ai == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        String name = ai.loadLabel(pm).toString();
        if (listener != null) {
            name = listener.getName(name);
        }
        Intent shortcut = new Intent(install ? ACTION_INSTALL_SHORTCUT : ACTION_UNINSTALL_SHORTCUT);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        if (install) {
            Bitmap icon = toBitmap(ai.loadIcon(pm));
            if (listener != null) {
                icon = listener.getIcon(icon);
            }
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
        }
        context.sendBroadcast(shortcut);
        return true;
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
