package org.jz.virtual.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The phone under the app, played by the host: its installed apps, its network, and real time
 * passing while the main looper runs.
 */
public final class Phone {

    /**
     * Installs an app on the phone with an apk file, an icon, a label and a launcher activity.
     */
    public static File installApp(Application app, String packageName, String label, String color) throws Exception {
        File apkDir = new File(app.getCacheDir(), "phone-apks");
        apkDir.mkdirs();
        File apk = new File(apkDir, packageName + ".apk");
        // Creates an empty apk file, or truncates an existing one, so that sourceDir and
        // publicSourceDir point at a file that exists.
        new FileOutputStream(apk).close();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // A 96 by 96 icon filled with one color. Color.parseColor throws IllegalArgumentException
        // on a color string it cannot parse.
        Bitmap icon = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.parseColor(color));
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(packageName,
                new BitmapDrawable(app.getResources(), icon));
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        // The launcher activity gets a MAIN/LAUNCHER filter so queries for launchable apps return
        // it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        return apk;
    }

    /**
     * Connects the phone to Wi-Fi (ConnectivityManager.TYPE_WIFI) or to the mobile network.
     */
    public static void connect(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected and available, with the given type and subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Lets real time pass while the main looper runs, as on a phone.
     */
    public static void pause(long millis) throws Exception {
        // Runs at least once, even for zero or negative millis. Each round moves the looper clock
        // 20 ms and sleeps 20 ms of real time, so the two stay roughly in step. For example,
        // pause(100) takes about 5 rounds.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Waits, running the main looper, until the condition holds; fails after 20 s.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any pause, so one that already holds returns at once.
        // The timeout is checked only between 20 ms polls, and exceptions from the condition
        // propagate.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            pause(20);
        }
    }
}
