/*
 * Posting is inherited unchanged from OpenAppStatisticsRequest through StartUpStatisticsRequest;
 * only getListener differs.
 */
package org.jz.virtual.net.download;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.ArrayList;

import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.Logger;

/**
 * Resends the cached start-up reports and empties that cache once the server took them.
 */
public class StartUpOfflineStatisticsRequest extends StartUpStatisticsRequest
{
    private Listener<Boolean> offlineListener = new Listener<Boolean>()
    {
        @Override
        public void onResponse(Boolean response)
        {
            Logger.debug("statisticsTag", "onResponse startUp offline response: " + response);
            // The parent's parseResponse always yields TRUE, so every parsed answer clears the
            // cache.
            if (response)
            {
                // The key is overwritten with an empty list rather than removed.
                AppCache.getInstance().writeObject(new ArrayList<StatisticsBean>(), "key_statistics_cache_start_up");
            }
        }
    };

    public StartUpOfflineStatisticsRequest(StatisticsBean bean, RequestParams params, ErrorListener errorListener)
    {
        super(bean, params, errorListener);
    }

    @Override
    protected Listener<Boolean> getListener()
    {
        // Replaces the parent's null listener.
        return offlineListener;
    }
}
