package org.jz.virtual.net.download;

import com.android.volley.Response.ErrorListener;

import org.jz.virtual.bean.StatisticsBean;

/**
 * The start-up report; it is posted like the open-app one.
 */
public class StartUpStatisticsRequest extends OpenAppStatisticsRequest
{
    /**
     * Adds nothing: the bean, params and error listener go to the open-app request unchanged.
     */
    public StartUpStatisticsRequest(StatisticsBean bean, RequestParams params, ErrorListener errorListener)
    {
        super(bean, params, errorListener);
    }
}
