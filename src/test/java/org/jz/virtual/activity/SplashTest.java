/*
 * Drives SplashActivity under Robolectric along its two paths. With no usable cached ad it shows
 * the logo and opens MainActivity after about one second. With a cached ad whose image digest
 * matches, it shows the ad with a skip control that fills to 100 before MainActivity opens. The
 * helpers write that cached ad: they copy the image file and store a one-item list under
 * "ad_bean_list". Started activities are read back one at a time from the application's record,
 * and setUp calls TestSupport.reset() before each test.
 */
package org.jz.virtual.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jz.virtual.R;
import org.jz.virtual.TestSupport;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.host.Phone;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.ImageFileCache;
import org.jz.virtual.views.LYSkipView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashTest {

    /**
     * The ad's click target, expected as the data of both the MainActivity intent and the
     * DetailsActivity intent it leads to.
     */
    private static final String AD_PAGE = "http://127.0.0.1:1/pages/welcome.html";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * An ad as AdPreloadThread leaves it: the list under "ad_bean_list" and its image file.
     */
    private void cacheAd() throws Exception {
        // The lowercased digest of the same file that the other overload copies, so the stored
        // target matches the image on disk.
        cacheAd(ImageFileCache.fileMd5("stubs/apiserver/data/images/splash.png").toLowerCase());
    }

    private void cacheAd(String md5) throws Exception {
        File image = new File("stubs/apiserver/data/images/splash.png");
        String imageUrl = "http://127.0.0.1:1/images/splash.png";
        // Files.copy with no options throws if the destination already exists, so this helper can
        // run only once per test.
        Files.copy(image.toPath(), new File(ImageFileCache.splashFilePath(imageUrl)).toPath());
        ADBean ad = new ADBean();
        // The ad stores the image URL as its subtitle, the page URL as imageUrl and the digest as
        // target.
        ad.setSubtitle(imageUrl);
        ad.setImageUrl(AD_PAGE);
        ad.setTarget(md5);
        ArrayList<ADBean> ads = new ArrayList<ADBean>();
        ads.add(ad);
        AppCache.getInstance().writeObject(ads, "ad_bean_list");
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest recorded activity start, or null when none is
        // left, so successive calls walk the starts in order.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void withoutAnAdTheSplashOpensMainAfterOneSecond() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(View.VISIBLE, splash.get().findViewById(R.id.splash_logo_layout).getVisibility());
        assertEquals(View.GONE, splash.get().findViewById(R.id.splash_ad_layout).getVisibility());

        // Advancing the main looper by 900 ms starts nothing, and a further 200 ms (1100 ms in
        // total) starts MainActivity, so the no-ad delay falls between those two points.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // No data on the intent shows that the plain timeout carries no ad URL.
        assertNull(main.getData());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void aCachedAdShowsWithItsSkipProgressAndEndsAfterAboutThreeSeconds() throws Exception {
        cacheAd();
        // Wall-clock time is taken before setup so the check further down covers the whole time
        // the ad is on screen.
        long start = System.currentTimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_ad_layout).getVisibility());
        assertNotNull(splash.findViewById(R.id.splash_ad_iamge).getBackground());
        final LYSkipView skip = (LYSkipView) splash.findViewById(R.id.splash_ad_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());

        // Once progress passes 20 the countdown is known to be running, and the next assertion
        // checks that MainActivity has not started mid-countdown.
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return skip.getProgress() > 20;
            }
        });
        assertNull(nextStarted());
        Phone.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        // At least 2500 ms must have passed, which is the lower bound behind "about three
        // seconds".
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertEquals(100, skip.getProgress());
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aCachedAdWhoseImageDoesNotMatchItsMd5IsNotShown() throws Exception {
        // The digest passed here does not match the copied image, so the ad stays hidden and the
        // no-ad timer still opens MainActivity within 1100 ms.
        cacheAd("00000000000000000000000000000000");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_ad_layout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aTapOnTheAdCarriesItsUrlToMainWhichOpensItInDetails() throws Exception {
        cacheAd();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.splash_ad_iamge).performClick();

        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Uri.parse(AD_PAGE), main.getData());
        assertTrue(splash.isFinishing());

        // Builds MainActivity from the very intent the splash sent, so the forwarded URL is the
        // one a tap put there.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        Intent details = nextStarted();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(Uri.parse(AD_PAGE), details.getData());
    }

    @Test
    public void skipEndsTheAdAtOnceWithoutItsUrl() throws Exception {
        cacheAd();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Unlike a tap on the image, skipping starts MainActivity at once with no data.
        splash.findViewById(R.id.splash_ad_skip).performClick();
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getData());
    }

    @Test
    public void aNewIntentToTheLauncherGoesOnToMain() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(splash.get().isFinishing());
        // A second launcher intent to a splash that has not finished sends it straight on to
        // MainActivity and finishes it.
        splash.newIntent(new Intent(app, SplashActivity.class));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }
}
