/*
 * Runs MainActivity on a 360×640 dp xhdpi screen with native graphics, so bitmaps and layout sizes
 * are real. Each test resets the singletons, stores tiles through AppInfoService and installs apps
 * with Phone. It then drives taps, long presses, touch drags, menus and dialogs the way a user
 * would. Work that ends after the tap returns, such as engine installs, launches, statistics and
 * server replies, is awaited with Phone.waitFor.
 */
package org.jz.virtual.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lody.virtual.client.core.VirtualCore;
import com.youth.banner.Banner;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import apiserver.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.R;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.AppBitmap;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.data.dao.AppInfoService;
import org.jz.virtual.dialog.GridDialog;
import org.jz.virtual.dialog.LoadingDialog;
import org.jz.virtual.host.Phone;
import org.jz.virtual.upgrade.UpgradeDialog;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.BitmapUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * An app as the grid stores it; installed into the engine too when it is on the phone.
     */
    private AppInfo store(String packageName, String label, int priority, int deletable) throws Exception {
        AppInfo info = new AppInfo();
        info.packageName = packageName;
        // The grid shows iconUrl as the title, sorts tiles by category, and hides the delete
        // button where minVersion is 0, as the tests below check.
        info.iconUrl = label;
        info.category = priority;
        info.minVersion = deletable;
        // A solid 48×48 bitmap, so the grid test can check that the stored icon reaches the tile
        // at its full width.
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.RED);
        info.icon = new AppBitmap(BitmapUtil.toBytes(icon));
        AppInfoService.getInstance().insertAppInfo(info);
        return info;
    }

    private void installInEngine(String packageName, String label) throws Exception {
        // Phone.installApp puts the app on the shadow phone and returns its apk, and the engine
        // then installs from that file.
        File apk = Phone.installApp(app, packageName, label, "#FFB300");
        assertTrue(VirtualCore.get().installPackage(apk.getPath(), 4).isSuccess);
    }

    private RecyclerView grid(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.app_grid);
    }

    private View tile(MainActivity main, int position) {
        // Fails with a NullPointerException if no holder is bound at that position.
        return grid(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(MainActivity main, int position) {
        return ((TextView) tile(main, position).findViewById(R.id.item_title)).getText().toString();
    }

    private List<String> storedOrder() {
        List<String> labels = new ArrayList<String>();
        // The drag test reads this list as the saved grid order.
        for (AppInfo info : AppInfoService.getInstance().searchApps(null)) {
            labels.add(info.iconUrl);
        }
        return labels;
    }

    private MainActivity startMain() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // tiles have real sizes.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void gridShowsTheAddTileThenTheStoredAppsByDisplayPriority() throws Exception {
        // B is stored first with the higher priority 5 and A with 2, yet the grid shows A first,
        // so the order comes from priority and not from insertion.
        store("com.example.b", "B", 5, 1);
        store("com.example.a", "A", 2, 1);
        MainActivity main = startMain();

        assertEquals(3, grid(main).getAdapter().getItemCount());
        // The add tile's second child holds its caption.
        assertEquals(app.getString(R.string.add_app), ((TextView) ((ViewGroup) tile(main, 0)).getChildAt(1)).getText());
        assertEquals("A", title(main, 1));
        assertEquals("B", title(main, 2));
        View tile = tile(main, 1);
        assertTrue(tile.getWidth() > 0 && tile.getHeight() > 0);
        ImageView icon = (ImageView) ((ViewGroup) tile.findViewById(R.id.item_img)).getChildAt(0);
        // The tile shows the stored 48-pixel bitmap itself, not a placeholder.
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    private ListView openAddList(MainActivity main) {
        tile(main, 0).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) find(dialog.getWindow().getDecorView(), ListView.class);
        // The add tile opens an AlertDialog listing the phone's apps; idling the main looper lets
        // the list lay out its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        return rows;
    }

    @Test
    public void theAddTileListsThePhoneAppsAndATapAddsOneThenOpensIt() throws Exception {
        Phone.installApp(app, "com.example.notes", "备忘录", "#FFB300");
        Phone.installApp(app, "com.example.camera", "相机", "#5E35B1");
        // An adaptive icon is no BitmapDrawable; the app is listed all the same.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon("com.example.camera",
                new AdaptiveIconDrawable(new ColorDrawable(Color.BLUE), new ColorDrawable(Color.WHITE)));
        final MainActivity main = startMain();
        final ListView rows = openAddList(main);
        // Both phone apps are listed, the one with the adaptive icon included.
        assertEquals(2, rows.getAdapter().getCount());
        View notes = rows.getChildAt(0);
        final TextView state = (TextView) notes.findViewById(R.id.state);
        // A row for an app not yet added shows the add label.
        assertEquals("添加", state.getText());

        // The add finishes after the tap returns, so the wait ends once the grid holds the add
        // tile plus the new app and the row's label has changed to its installed wording.
        notes.performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid(main).getAdapter().getItemCount() == 2 && "已安装".equals(state.getText().toString());
            }
        });
        assertTrue(VirtualCore.get().isAppInstalled("com.example.notes"));
        assertEquals("备忘录", AppInfoService.getInstance().searchApps(null).get(0).iconUrl);
        // Dialog 0 is the add list and dialog 1 is the loading dialog shown during the add.
        LoadingDialog loading = (LoadingDialog) ShadowDialog.getShownDialogs().get(1);
        assertEquals(app.getString(R.string.adding_app),
                ((TextView) loading.findViewById(R.id.message)).getText().toString());
        assertFalse(loading.isShowing());
        assertEquals("备忘录", title(main, 1));

        shadowOf(app).clearNextStartedActivities();
        // A second tap on a row that is already added launches the app instead of adding it again.
        notes.performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(app).peekNextStartedActivity();
                return started != null && "com.example.notes".equals(started.getComponent().getPackageName());
            }
        });
    }

    @Test
    public void aFailedAddClosesTheLoadingDialogAndALaterTapStillAdds() throws Exception {
        Phone.installApp(app, "com.example.notes", "备忘录", "#FFB300");
        Phone.installApp(app, "com.example.camera", "相机", "#5E35B1");
        final MainActivity main = startMain();
        ListView rows = openAddList(main);
        // Gone from the phone since the list was shown: the engine cannot install it.
        shadowOf(app.getPackageManager()).deletePackage("com.example.camera");

        // Row 1 is the camera app that was just deleted; the wait ends once the loading dialog,
        // the second dialog shown, has closed.
        rows.getChildAt(1).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getShownDialogs().size() == 2 && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // The list still works after the failure, and adding the notes app brings the grid to 2
        // items.
        rows.getChildAt(0).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid(main).getAdapter().getItemCount() == 2;
            }
        });
        assertFalse(VirtualCore.get().isAppInstalled("com.example.camera"));
    }

    @Test
    public void aTileOpensItsEngineAppAndReportsItOrDownloadsAFeedApp() throws Exception {
        // notes is both in the engine and in the store, while the feed app is only in the store,
        // with an apk URL on NO_SERVER.
        installInEngine("com.example.notes", "备忘录");
        store("com.example.notes", "备忘录", 1, 1);
        AppInfo feed = store("com.example.feedapp", "Feed App", 2, 1);
        // The tile's download URL is read from description.
        feed.description = TestSupport.NO_SERVER + "/apks/feedapp.apk";
        // Copies the versionCode held by the second stored row onto feed, so updateAppInfo
        // rewrites that row.
        feed.versionCode = AppInfoService.getInstance().searchApps(null).get(1).versionCode;
        AppInfoService.getInstance().updateAppInfo(feed);
        MainActivity main = startMain();

        // notes sits at position 1 (priority 1) and is installed in the engine, so a tap launches
        // it.
        tile(main, 1).performClick();
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent started = shadowOf(app).getNextStartedActivity();
                return started != null && "com.example.notes".equals(started.getComponent().getPackageName());
            }
        });
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The launch is also cached for statistics as one entry whose extra is the package
                // name.
                List<?> cached = (List<?>) AppCache.getInstance().readObject("key_statistics_cache_open_app");
                return cached != null && cached.size() == 1
                        && "com.example.notes".equals(((StatisticsBean) cached.get(0)).getExtra());
            }
        });

        // The feed app is not in the engine, so the tap starts a download; by the time the tap
        // returns, the target path (the label plus ".apk") is already stored in md5.
        tile(main, 2).performClick();
        String path = AppInfoService.getInstance().searchApps(null).get(1).md5;
        assertTrue(path, path.endsWith(File.separator + "Feed App.apk"));
    }

    @Test
    public void aLongPressEditsAndADragReordersAndSavesTheOrder() throws Exception {
        store("com.example.a", "A", 1, 1);
        // B is stored as not deletable.
        store("com.example.b", "B", 2, 0);
        store("com.example.c", "C", 3, 1);
        MainActivity main = startMain();
        RecyclerView grid = grid(main);
        View a = tile(main, 1);
        View c = tile(main, 3);
        long time = SystemClock.uptimeMillis();
        // Presses on A's centre and holds it: 800 ms of looper time is longer than the platform's
        // long-press timeout, so the long press fires.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN,
                a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));

        assertTrue(((org.jz.virtual.adapter.MainAppAdapter) grid.getAdapter()).isEditMode());
        // In edit mode C shows its delete button, while B, stored with minVersion 0, does not.
        assertEquals(View.VISIBLE, tile(main, 3).findViewById(R.id.delete_btn).getVisibility());
        assertEquals(View.GONE, tile(main, 2).findViewById(R.id.delete_btn).getVisibility());

        // Moving to C's centre and lifting there drops A at position 3, and B and C each move up
        // one place.
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 900, MotionEvent.ACTION_MOVE,
                c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP,
                c.getLeft() + c.getWidth() / 2f, c.getTop() + c.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("B", title(main, 1));
        assertEquals("C", title(main, 2));
        assertEquals("A", title(main, 3));
        List<String> expected = new ArrayList<String>();
        expected.add("B");
        expected.add("C");
        expected.add("A");
        // The new order has been written to the store.
        assertEquals(expected, storedOrder());
        // A fresh activity reads the saved order back, with A still last.
        assertEquals("A", title(startMain(), 3));

        // In edit mode, Back leaves edit mode instead of closing the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(View.GONE, tile(main, 3).findViewById(R.id.delete_btn).getVisibility());
    }

    @Test
    public void theDeleteButtonUninstallsTheAppAndRemovesItsTile() throws Exception {
        installInEngine("com.example.notes", "备忘录");
        store("com.example.notes", "备忘录", 1, 1);
        final MainActivity main = startMain();
        // The long click turns on edit mode, which shows the delete button.
        tile(main, 1).performLongClick();
        View delete = tile(main, 1).findViewById(R.id.delete_btn);
        delete.performClick();
        delete.performClick();
        // The tile goes on the tap itself, and a second tap removes nothing more.
        assertEquals(1, grid(main).getAdapter().getItemCount());
        // Removal from the engine and from the store finish after the tap returns, so both are
        // awaited.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !VirtualCore.get().isAppInstalled("com.example.notes");
            }
        });
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppInfoService.getInstance().searchApps(null).isEmpty();
            }
        });
    }

    @Test
    public void bannersShowTopAndBottomAndATapOpensItsPage() throws Exception {
        ApiServer server = TestSupport.startServer(TestSupport.sampleData());
        try {
            final MainActivity main = startMain();
            final Banner top = (Banner) main.findViewById(R.id.topAdView);
            final Banner bottom = (Banner) main.findViewById(R.id.BottomAdView);
            Phone.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Both banners become visible once the banner reply is parsed, and the wait
                    // also needs the first top image to have loaded.
                    return top.getVisibility() == View.VISIBLE && bottom.getVisibility() == View.VISIBLE
                            && ((ImageView) top.getChildAt(0)).getDrawable() != null;
                }
            });
            // Two images in the top banner and one in the bottom, counted among their direct
            // children.
            assertEquals(2, count(top, ImageView.class));
            assertEquals(1, count(bottom, ImageView.class));
            // During startup the app also asked for an upgrade check.
            assertNotNull(server.lastQuery("/fsapi/foldingspace/appup"));

            shadowOf(app).clearNextStartedActivities();
            // The page opened depends on which top banner is showing, so the expected URL follows
            // getCurrentItem.
            top.getChildAt(top.getCurrentItem()).performClick();
            Intent details = shadowOf(app).getNextStartedActivity();
            assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
            assertEquals(Uri.parse(server.getBaseUrl() + (top.getCurrentItem() == 0
                    ? "/pages/welcome.html" : "/pages/features.html")), details.getData());
            bottom.getChildAt(0).performClick();
            assertEquals(Uri.parse(server.getBaseUrl() + "/pages/about.html"),
                    shadowOf(app).getNextStartedActivity().getData());
        } finally {
            // The server is stopped even when a check fails, so its port is not left open for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void detailsLoadsTheUrlOfItsIntent() {
        // A NO_SERVER URL: nothing is fetched, and the test only checks which URL was requested.
        Intent intent = new Intent(app, DetailsActivity.class).setData(Uri.parse("http://127.0.0.1:1/pages/about.html"));
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        android.webkit.WebView web = (android.webkit.WebView) find(details.getWindow().getDecorView(), android.webkit.WebView.class);
        // Robolectric's WebView shadow records the last URL passed to loadUrl.
        assertEquals("http://127.0.0.1:1/pages/about.html", ((ShadowWebView) org.robolectric.shadow.api.Shadow.extract(web)).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void theMenuSharesAndChecksForUpdates() {
        MainActivity main = startMain();
        // Menu item 1 opens the share grid dialog, and item 2 opens the upgrade dialog.
        assertTrue(shadowOf(main).clickMenuItem(1));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GridDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(main).clickMenuItem(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
    }

    private static int count(ViewGroup group, Class<?> type) {
        // Counts only the direct children of the given type, not deeper descendants.
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                n++;
            }
        }
        return n;
    }

    private static View find(View view, Class<?> type) {
        // Searches depth-first: the view itself if it matches, otherwise the first match among its
        // descendants, or null if there is none.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
