/*
 * Common base for the JSON GET requests built on Volley. parseNetworkResponse decodes the body
 * with the charset from the response headers, requires a success marker in the JSON and hands the
 * body to the subclass's parseResponse. A non-null result then runs preDeliver, postProcess and
 * onResponseParsed, in that order, on the thread that parses the response. Volley then passes the
 * result to the listener from getListener. A null result becomes a ParseError, so the listener is
 * skipped and the error listener is called instead.
 */
package org.jz.virtual.net.download;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;
import org.jz.virtual.utils.Logger;

public abstract class BaseRequest<T> extends Request<T>
{
    private final static String TAG = "LYBaseRequest";
    /**
     * One retry, so a request is attempted at most twice.
     */
    private final static int RETRY_COUNT = 1;
    /**
     * Static and shared by all instances; each constructor overwrites it, so the default error
     * listener logs the URL of the most recently constructed request, which may not be the one
     * that failed.
     */
    private static String currentUrl;
    protected static ErrorListener defaultErrorListener = new ErrorListener()
    {

        @Override
        public void onErrorResponse(VolleyError error)
        {
            Logger.debug(TAG, "error msg: " + error.toString() + "|url:" + currentUrl);
        }
    };

    public BaseRequest(int method, String url, ErrorListener listener)
    {
        super(method, url, listener);
        BaseRequest.currentUrl = url;
        // 25000 ms timeout with one retry; Volley grows the timeout by the default backoff
        // multiplier before that retry.
        setRetryPolicy(new DefaultRetryPolicy(25000, RETRY_COUNT, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private T parseBody(String body)
    {
        T result = null;
        Logger.debug(TAG, "Request url: " + getUrl() + " Do parse json: " + body);
        // An empty body, including the "" that decodeBody returns for a null response or null
        // data, gives null and so a ParseError.
        if (TextUtils.isEmpty(body))
        {
            Logger.info(TAG, "not receive the response data");
        } else
        {
            if (isSuccess(body))
            {
                result = parseResponse(body);
            } else
            {
                Logger.info(TAG, "receive the response not success");
            }
        }
        return result;
    }

    private String decodeBody(NetworkResponse response)
    {
        String parsed;
        try
        {
            if (null == response || null == response.data) return "";
            // The charset comes from the Content-Type header; if Java does not support it, the
            // bytes are decoded with the platform default charset instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e)
        {
            parsed = new String(response.data);
        }
        return parsed;
    }

    private boolean isSuccess(String body)
    {
        try
        {
            JSONObject json = new JSONObject(body);
            // Either marker is enough: {"success":false,"message":"Success"} passes, and a missing
            // field counts as false. Text that is not a JSON object throws and fails the check.
            return json.optBoolean("success") || json.optString("message").equals("Success");
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    protected abstract void onResponseParsed();

    protected void preDeliver(T t)
    {

    }

    protected abstract Listener<T> getListener();

    protected abstract T parseResponse(String responseString);

    protected void postProcess(T reponse)
    {

    }

    @Override
    protected void deliverResponse(T response)
    {
        // If the subclass returns null, the response is dropped without notice.
        Listener<T> listener = getListener();
        if (null != listener)
        {
            listener.onResponse(response);
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        String bodyString = decodeBody(response);
        final T t = parseBody(bodyString);
        Response<T> toReturn;
        // Null here means an empty body, a failed success check or a subclass parse that returned
        // null.
        if (t == null)
        {
            toReturn = Response.error(new ParseError(response));
        } else
        {
            // The version save in onResponseParsed comes last, so it happens only after the
            // subclass hooks have returned.
            preDeliver(t);
            postProcess(t);
            onResponseParsed();
            toReturn = Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        }
        return toReturn;
    }
}
