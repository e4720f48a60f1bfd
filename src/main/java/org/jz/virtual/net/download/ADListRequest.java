/*
 * Fetches the splash-ad list with a GET request and keeps a local copy of it. BaseRequest hands
 * the body to parseResponse, and for a non-null result deliverAds runs first: it deletes the
 * cached splash images and replaces the "ad_bean_list" cache entry. Only after that is the
 * parser's version saved and the list delivered. The listener then starts an AdPreloadThread to
 * download the new images. Failures only reach the shared logging error listener from BaseRequest.
 */
package org.jz.virtual.net.download;

import com.android.volley.Response.Listener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.net.parser.SplashADParser;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.ImageFileCache;

public class ADListRequest extends BaseRequest {
    /**
     * Set at construction and returned by getListener, so this listener always receives the
     * delivered list; an empty list starts no preload.
     */
    private Listener<List<ADBean>> listener = new Listener<List<ADBean>>() {
        @Override
        public void onResponse(final List<ADBean> response) {
            if (response != null && !response.isEmpty()) {
                new AdPreloadThread(response).start();
            }
        }

    };

    public ADListRequest(RequestParams params) {
        super(Method.GET, params.buildUrl(), defaultErrorListener);
    }

    private void cacheAds(List<ADBean> ads) {
        AppCache.getInstance().writeObject(ads, "ad_bean_list");
    }

    private void clearAdCache() {
        AppCache.getInstance().writeObject(new ArrayList<ADBean>(), "ad_bean_list");
        ImageFileCache.deleteSplashCache();
    }

    /**
     * A JSONException is printed and becomes null, which BaseRequest turns into a ParseError, so
     * neither the cache nor the listener is touched.
     */
    protected List<ADBean> parseBody(String responseString) {
        List<ADBean> ads = null;
        try {
            ads = SplashADParser.getInstance().parseList(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ads;
    }

    @Override
    protected void onResponseParsed() {
        SplashADParser.getInstance().saveCurrentVersion();
    }

    @Override
    protected void preDeliver(Object t) {
        // Called during parsing, before the listener runs, so the cache already holds the new list
        // when the preload thread starts; the cast holds because the value always comes from
        // parseResponse.
        deliverAds((List<ADBean>) t);
    }

    protected void deliverAds(List<ADBean> ads) {
        if (ads != null && !ads.isEmpty()) {
            // Only a non-empty list replaces the cache; an empty list leaves the previous ads and
            // splash images in place.
            clearAdCache();
            cacheAds(ads);
        }
    }

    @Override
    protected Listener<List<ADBean>> getListener() {
        return listener;
    }

    @Override
    protected List<ADBean> parseResponse(String responseString) {
        return parseBody(responseString);
    }

    @Override
    public Priority getPriority() {
        return Priority.NORMAL;
    }
}
