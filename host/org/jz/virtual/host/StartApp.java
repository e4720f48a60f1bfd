package org.jz.virtual.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.youth.banner.Banner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.activity.MainActivity;
import org.jz.virtual.activity.SplashActivity;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.net.download.RequestParams;
import org.jz.virtual.policy.UpdateService;
import org.jz.virtual.utils.Preferences;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app the way a user does, with Robolectric as its host (`mvn -B -Pstart test`).
 * The host plays the phone: it installs a few apps on it, starts the API stand-in with the sample
 * data and points the app at it, then creates BaseApplication from the manifest, runs the service
 * it starts, launches the launcher, lets the splash pass, and uses the main screen. Each screen
 * is saved as a PNG in screens/ and described on standard output.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Relative to the working directory the test runs in.
     */
    private static final File SCREENS = new File("screens");
    /**
     * Each row is package name, label, and an icon colour in a form Color.parseColor accepts.
     */
    private static final String[][] PHONE_APPS = {
            {"com.tencent.mm", "微信", "#1AAD19"},
            {"com.example.notes", "备忘录", "#FFB300"},
            {"com.example.camera", "相机", "#5E35B1"},
    };

    @Test
    public void start() throws Exception {
        // The base URL is read back from the server afterwards rather than built from the 0 passed
        // here.
        ApiServer server = ApiServer.start(new File("stubs/apiserver/data"), 0);
        System.setProperty(RequestParams.BASE_URL_PROPERTY, server.getBaseUrl());
        System.out.println("API stand-in at " + server.getBaseUrl());
        SCREENS.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        for (String[] phoneApp : PHONE_APPS) {
            Phone.installApp(app, phoneApp[0], phoneApp[1], phoneApp[2]);
        }
        // A connected Wi-Fi network, so the app's network checks see the phone online.
        Phone.connect(app, ConnectivityManager.TYPE_WIFI);

        // The service the application started while it was created is popped here, and its intent
        // is passed on so onStartCommand sees the same action, or none.
        Intent service = shadowOf(app).getNextStartedService();
        // Flags 0 and start id 1; without ACTION_ADD_APP this runs the start-up requests.
        Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        screen(splash, "1-splash");
        // Robolectric does not start the next activity by itself. The splash's intent is captured
        // and reused below, so any data it carries reaches MainActivity.openDetails.
        Intent toMain = waitForActivity(app, MainActivity.class);
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The preference reads as 0 until the app-list feed timestamp has been stored.
                return Preferences.getNoRecoveryLong(Preferences.KEY_TIMESTAMP_APPLIST_AD) != 0;
            }
        });

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The top banner becomes visible only once banner ads have arrived.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(org.jz.virtual.R.id.topAdView).getVisibility() == View.VISIBLE;
            }
        });
        // Gives pending looper work, such as image loads, time to finish before the capture.
        Phone.pause(1500);
        screen(main, "2-main");

        RecyclerView grid = (RecyclerView) main.findViewById(org.jz.virtual.R.id.app_grid);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the grid must already be drawn. This click is what opens the add-app AlertDialog that is
        // read below.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the dialog's show() before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog appList = ShadowAlertDialog.getLatestAlertDialog();
        Phone.pause(300);
        screen(appList.getWindow().getDecorView(), "3-add-app");

        // The dialog's ListView is made in code with no id, so it is found by walking the decor
        // view.
        ListView rows = findListView(appList.getWindow().getDecorView());
        // Counted before the click, so the wait below passes only after a new row is stored.
        final int before = AppInfoService.getInstance().searchApps(null).size();
        rows.getChildAt(0).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppInfoService.getInstance().searchApps(null).size() > before;
            }
        });
        Phone.pause(500);
        appList.dismiss();
        Phone.pause(300);
        screen(main, "4-main-after-add");

        // A second splash, created after the service's requests have run.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Phone.pause(800);
        screen(again, "5-splash-ad");
        server.stop();
        System.out.println("Screens saved in " + SCREENS.getAbsolutePath());
    }

    private Intent waitForActivity(final Application app, final Class<?> type) throws Exception {
        // A one-slot array lets the anonymous Callable hand the matching intent back out.
        final Intent[] started = new Intent[1];
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each poll pops one intent. Intents for other classes are discarded, and a
                // timeout comes from waitFor as an AssertionError.
                Intent next = shadowOf(app).getNextStartedActivity();
                if (next != null && next.getComponent() != null
                        && type.getName().equals(next.getComponent().getClassName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * Depth-first, in child order; it returns the first ListView found, or null if there is none.
     */
    private ListView findListView(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findListView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void screen(Activity activity, String name) throws Exception {
        screen(activity.getWindow().getDecorView(), name);
    }

    /**
     * Saves the view as a PNG and prints the texts and banners it shows.
     */
    private void screen(View root, String name) throws Exception {
        // Runs posted layout and drawing work first so the capture shows the current state.
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the size from the last layout; a view with zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Areas the view leaves undrawn show as dark grey.
        bitmap.eraseColor(Color.DKGRAY);
        root.draw(new Canvas(bitmap));
        File file = new File(SCREENS, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        List<String> shown = new ArrayList<String>();
        describe(root, shown);
        System.out.println("Screen " + name + " (" + file + "): " + shown);
    }

    private void describe(View view, List<String> shown) {
        // An INVISIBLE or GONE view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Banner) {
            // The resource entry name needs the banner to have an id. The item index is printed
            // from 1, so index 0 reads "showing image 1".
            shown.add("banner " + view.getResources().getResourceEntryName(view.getId()) + " showing image "
                    + (((Banner) view).getCurrentItem() + 1));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.add(((TextView) view).getText().toString());
        }
        // Children are visited even for a banner or text view, since this check stands apart from
        // the one above.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
