/*
 * Sends the same request as OpenAppStatisticsRequest but replaces its listener with one that
 * clears the cached open-app statistics once the server accepts them. The response is logged, and
 * a true result writes an empty list under "key_statistics_cache_open_app". A false result leaves
 * the cache as it is. The listener is raw, so onResponse receives Object and casts it to Boolean.
 */
package org.jz.virtual.net.download;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.ArrayList;

import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.Logger;

public class StatisticsRequest extends OpenAppStatisticsRequest
{


    protected Listener offlineListener = new Listener()
    {
        public void deliverResult(Boolean result)
        {
            Logger.debug("statisticsTag", "onResponse openApk offline response: " + result);

            if (result)
            {
                // Replaces the cached list with an empty one rather than removing the key.
                AppCache.getInstance().writeObject(new ArrayList<StatisticsBean>(), "key_statistics_cache_open_app");
            }
        }

        @Override
        public void onResponse(Object response)
        {
            deliverResult((Boolean) response);
        }
    };


    public StatisticsRequest(StatisticsBean bean, RequestParams params, ErrorListener errorListener)
    {
        super(bean, params, errorListener);
    }

    @Override
    protected Listener<Boolean> getListener()
    {
        return offlineListener;
    }
}
