/*
 * Refreshes the splash-image cache off the calling code's path. run executes on the new thread: it
 * deletes the cached splash files and then posts the ad list to a Handler. The Handler is bound to
 * the Looper of the thread that constructed this object, so the downloads are started from that
 * thread rather than from this one.
 */
package org.jz.virtual.net.download;

import android.os.Handler;
import android.os.Message;

import java.util.List;

import org.jz.virtual.bean.ADBean;
import org.jz.virtual.net.NetInterfaceManager;
import org.jz.virtual.utils.ImageFileCache;

public class AdPreloadThread extends Thread
{
    /**
     * Message code that routes the list to preloadImages; it only has to be distinct among the
     * codes this handler checks.
     */
    private static final int MSG_CACHE_ADS = 300;
    private List<ADBean> ads;

    public AdPreloadThread(List<ADBean> ads)
    {
        this.ads = ads;
    }

    private void clearAdCache()
    {
        ImageFileCache.deleteSplashCache();
    }

    private void preloadImages(List<ADBean> ads)
    {
        for (ADBean bean : ads)
        {
            // The subtitle holds the ad's "image" field, as filled by SplashADParser.parseAdBean,
            // so it is the URL downloaded here.
            String imageUrl = bean.getSubtitle();
            String filePath = ImageFileCache.splashFilePath(imageUrl);
            // The target path is derived from the URL by ImageFileCache, and the null callback
            // means no per-image result is reported here.
            NetInterfaceManager.getInstance().requestWithCallback(true, imageUrl, filePath, null);
        }
    }

    /**
     * Created in the field initializer with no Looper argument, so it binds to the constructing
     * thread's Looper, and that thread must have one.
     */
    private Handler handler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_CACHE_ADS:
                    preloadImages((List<ADBean>) msg.obj);
                    break;
            }
        }
    };

    @Override
    public void run()
    {
        // Runs on this worker thread before the message is posted, so the old files are gone
        // before any download is requested.
        clearAdCache();
        Message msg = handler.obtainMessage();
        msg.what = MSG_CACHE_ADS;
        msg.obj = ads;
        handler.sendMessage(msg);
    }
}
