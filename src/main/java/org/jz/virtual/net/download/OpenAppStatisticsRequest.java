package org.jz.virtual.net.download;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;

import java.util.Map;

import org.jz.virtual.bean.StatisticsBean;

/**
 * Sends one statistics report: the extra params of the RequestParams ("params" and "sig") are
 * posted as a form to the API's URL. A success answer parses to TRUE.
 */
public class OpenAppStatisticsRequest extends BaseRequest<Boolean>
{
    protected StatisticsBean bean;
    private RequestParams requestParams;

    public OpenAppStatisticsRequest(StatisticsBean bean, RequestParams params, ErrorListener errorListener)
    {
        // The URL is built once, when the request is constructed.
        super(Method.POST, params.buildUrl(), errorListener);
        this.bean = bean;
        this.requestParams = params;
    }

    @Override
    protected Map<String, String> getParams()
    {
        // The form body is exactly the extra params, so they must hold "params" and "sig".
        return requestParams.getExtraParams();
    }

    @Override
    protected void onResponseParsed()
    {
    }

    @Override
    protected Listener<Boolean> getListener()
    {
        // No success listener here; subclasses override this to get one.
        return null;
    }

    @Override
    protected Boolean parseResponse(String responseString)
    {
        // The body is never read.
        return Boolean.TRUE;
    }
}
