/*
 * Fetches banner ads and caches them under "banner_ad_bean_list" before the caller's listener
 * receives them. BaseRequest parses the body through parseResponse, and for a non-null result
 * deliverBanners runs during parsing. Only then is the parser version saved and the list
 * delivered. Unlike the splash request, no image files are touched. Errors go to the shared
 * logging listener from BaseRequest, not to the caller.
 */
package org.jz.virtual.net.download;

import com.android.volley.Response.Listener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.net.parser.BannerADParser;
import org.jz.virtual.utils.AppCache;

public class BannerRequest extends BaseRequest
{
    /**
     * The caller's listener, returned by getListener; if it is null, BaseRequest delivers nothing.
     */
    private Listener<List<BannerADBean>> listener;
    private Listener<List<BannerADBean>> defaultListener = new Listener<List<BannerADBean>>()
    {

        @Override
        public void onResponse(final List<BannerADBean> response)
        {
            if (response != null && response.isEmpty())
            {
            }
        }

    };

    public BannerRequest(RequestParams params, Listener<List<BannerADBean>> listener)
    {
        super(Method.GET, params.buildUrl(), defaultErrorListener);
        this.listener = listener;
    }

    private void cacheBanners(List<BannerADBean> banners)
    {
        AppCache.getInstance().writeObject(banners, "banner_ad_bean_list");
    }

    private void clearBannerCache()
    {
        // Overwrites the entry with an empty list; deliverBanners calls this right before
        // cacheBanners writes the new list under the same key.
        AppCache.getInstance().writeObject(new ArrayList<BannerADBean>(), "banner_ad_bean_list");
    }

    /**
     * A JSONException is printed and gives null, so BaseRequest reports a ParseError and the cache
     * keeps its old banners.
     */
    protected List<BannerADBean> parseBody(String responseString)
    {
        List<BannerADBean> bannerList = null;
        try
        {
            bannerList = BannerADParser.getInstance().parseList(responseString);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return bannerList;
    }

    @Override
    protected void onResponseParsed()
    {
        BannerADParser.getInstance().saveCurrentVersion();
    }

    @Override
    protected void preDeliver(Object t)
    {
        // BaseRequest is extended as a raw type, so the hook receives Object; the cast holds
        // because the value always comes from parseResponse.
        deliverBanners((List<BannerADBean>) t);
    }

    protected void deliverBanners(List<BannerADBean> bannerList)
    {
        // An empty list leaves the previously cached banners in place but is still delivered to
        // the listener.
        if (bannerList != null && !bannerList.isEmpty())
        {
            clearBannerCache();
            cacheBanners(bannerList);
        }
    }

    @Override
    protected Listener<List<BannerADBean>> getListener()
    {
        return listener;
    }

    @Override
    protected List<BannerADBean> parseResponse(String responseString)
    {
        return parseBody(responseString);
    }

    @Override
    public Priority getPriority()
    {
        return Priority.NORMAL;
    }
}
