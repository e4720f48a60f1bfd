/*
 * Runs an ad splash screen over the views found by SplashBase. The constructor calls show(), which
 * checks whether the first cached ad's image file matches its stored hash; if so it shows the
 * image with a skip control while a background thread fills the skip progress over about three
 * seconds and then reports finished, otherwise it reports finished after one second. A tap on the
 * image or skip control sets the shared cancelled flag, wakes the thread and finishes at once; an
 * image tap on a local ad may also set targetUri.
 */
package org.jz.virtual.splash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.List;

import org.jz.virtual.R;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.net.download.AdPreloadThread;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.ImageFileCache;
import org.jz.virtual.views.LYSkipView;

/**
 * 广告开屏页
 */
public class AdSplash extends SplashBase {

    public static final int DEFAULT_DURATION_S = 3;

    public static final int MAX_DURATION_S = 5;

    public static final int DELAY_MS = 1000;

    public static final int TYPE_LOCAL = 1;

    public static final int TYPE_REMOTE = 2;

    private static final int STATE_SHOW_AD = 1;

    private static final int STATE_SKIP = 2;

    private Activity hostActivity;

    private int progress = 0;

    /**
     * Written on the UI thread by stop() and read by the progress thread, hence volatile.
     */
    private volatile boolean cancelled = false;

    private int loadState;

    private int adType;

    private String imagePath = "";

    private ADBean adBean;

    private String adText;

    private ImageView adImageView;

    private LYSkipView skipView;

    private Bitmap adBitmap;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.splash_ad_iamge) {
                // Runs before notifyFinished so targetUri is already set when the callback fires.
                handleClick();
            }
            // stop() comes before interrupt() so the woken thread sees cancelled on its next loop
            // check and returns instead of finishing a second time.
            stop();
            progressThread.interrupt();
            notifyFinished();
        }
    };

    /**
     * 进度条定时器
     */
    private Thread progressThread = new Thread() {

        @Override
        public void run() {
            while (progress <= 100) {

                if (cancelled) return;

                // Starting at 0, the loop runs 101 times (progress 1 to 101) with a 30 ms sleep
                // each, about 3 s in total.
                progress++;

                skipView.setProgress(progress);

                try {
                    Thread.sleep(30);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the sleep short; the loop then exits through the
                    // cancelled check.
                    e.printStackTrace();
                }

            }

            if (!cancelled) {

                hostActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Checked again on the UI thread, where clicks run, so a tap that came
                        // after the check above does not finish the splash a second time.
                        if (!cancelled) {
                            notifyFinished();
                        }
                    }
                });
            }
        }
    };


    public AdSplash(Activity activity, SplashCallback listener) {
        super(activity, listener);
        this.hostActivity = activity;
        show();
    }

    private void initViews(int type) {

        adType = type;

        // Marks the ad as shown; show() clears it on the uncached path.
        adShown = true;

        adImageView = ((ImageView) adLayout.findViewById(R.id.splash_ad_iamge));

        skipView = (LYSkipView) adLayout.findViewById(R.id.splash_ad_skip);

        adImageView.setOnClickListener(clickListener);

        skipView.setOnClickListener(clickListener);
    }

    private void requestAd(String url) {

        String cachePath = ImageFileCache.splashFilePath(url);

        boolean local = adType == TYPE_LOCAL;

        NetInterfaceManager.getInstance().requestWithCallback(local, url, cachePath, null);
    }

    private void showSplash(boolean isLocal) {

        adBitmap = ImageFileCache.loadSplashBitmap(imagePath);

        if (adBitmap != null) {
            try {

                skipView.setVisibility(View.VISIBLE);

                adImageView.setBackgroundDrawable(new BitmapDrawable(adBitmap));

            } catch (Exception e) {

            }
        } else {

            // Without a bitmap the skip control is hidden, but the layout still appears and the
            // progress thread still runs, so the splash still ends after about 3 s.
            skipView.setVisibility(View.GONE);

        }

        adLayout.setVisibility(View.VISIBLE);

        Animation fadeIn = AnimationUtils.loadAnimation(hostActivity, R.anim.gnsplash_bootpage_fade_in);

        guideLayout.startAnimation(fadeIn);

        // A Thread can be started only once, so this must run at most once per instance.
        progressThread.start();
    }

    private boolean hasCachedAd() {
        boolean hasCache = false;

        List<ADBean> adBeanList = (List<ADBean>) AppCache.getInstance().readObject(
                "ad_bean_list");

        if (adBeanList != null && adBeanList.size() > 0) {
            ADBean bean = adBeanList.get(0);

            String cacheMd5 = null;

            try {

                cacheMd5 = ImageFileCache.fileMd5(ImageFileCache.splashFilePath(bean.getSubtitle()));

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored target is upper-cased before comparing with the file's hash; if hashing
            // failed, cacheMd5 stays null and the ad counts as uncached, which starts a preload of
            // the whole list.
            if (bean.getTarget().toUpperCase().equals(cacheMd5)) {

                hasCache = true;

            } else {

                new AdPreloadThread(adBeanList).start();
            }

        }
        return hasCache;
    }

    private void handleClick() {

        // Only TYPE_LOCAL ads react to a tap; other types just finish.
        switch (adType) {

            case TYPE_LOCAL:
                 openAdUri();
                break;

        }

    }


    private void openAdUri() {

        String adUriStr = adBean.getImageUrl();

        if (!TextUtils.isEmpty(adUriStr)) {

            targetUri = Uri.parse(adUriStr);
        }

    }

    @Override
    public void show() {

        logoLayout.setVisibility(View.VISIBLE);

        if (hasCachedAd()) {

            initViews(TYPE_LOCAL);

            // Reads the cached list again; hasCachedAd has just found it non-empty.
            adBean = ((List<ADBean>) AppCache.getInstance().readObject("ad_bean_list")).get(0);

            imagePath = adBean.getSubtitle();

            showSplash(false);

        } else {

            adShown = false;

            if (!TextUtils.isEmpty(imagePath))
                requestAd(imagePath);

            // The Handler posts to the looper of the thread running show(), here the constructor's
            // thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    notifyFinished();
                }
            }, DELAY_MS);
        }
    }

    /**
     * 停止定时器
     */
    public void stop() {

        cancelled = true;

    }

    public void recycleBitmap() {
        // Cleared after recycling so repeat calls do nothing; call it only once the bitmap is no
        // longer drawn, since a recycled bitmap cannot be drawn.
        if (adBitmap != null && !adBitmap.isRecycled()) {
            adBitmap.recycle();
            adBitmap = null;
        }
    }
}
