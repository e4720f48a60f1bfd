/*
 * Turns the splash-ad response into a list of ADBean for ADListRequest, through one shared
 * instance. extractDataArray checks the success flag and decrypts the data when it is marked
 * encrypted. It also records the timestamp as the version and stores the state, then returns the
 * ad array, or null when that array is empty. parseArray reads that stored state, and in the
 * default state it clears the cached ad list and splash images before parsing. The state lives in
 * singleton fields, so every request that parses through getInstance shares it.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.bean.ADBean;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.ImageFileCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.Preferences;

public class SplashADParser extends BaseParser
{
    private static final String TAG = "SplashADParser";

    private static SplashADParser INSTANCE = new SplashADParser();

    public static SplashADParser getInstance()
    {
        return INSTANCE;
    }

    /**
     * Written only by extractDataArray and read by parseArray, so it holds the state from the most
     * recent extraction.
     */
    private int adState;

    @Override public List<ADBean> parseList(String jsonString) throws JSONException
    {
        Logger.debug(TAG, "content:" + jsonString);
        return super.parseList(jsonString);
    }

    @Override protected List<ADBean> parseArray(JSONArray array) throws JSONException
    {
        // Both paths parse the array the same way; only DEFAULT_STATE adds the clearing step, and
        // any other state value just parses.
        if (adState == ParserKeys.STATE_HAS_UPDATE)
        {
            return super.parseArray(array);
        } else if (adState == BaseParser.DEFAULT_STATE)
        {
            AppCache.getInstance().writeObject(new ArrayList<ADBean>(), "ad_bean_list");
            ImageFileCache.deleteSplashCache();
        }
        return super.parseArray(array);
    }

    @Override public void saveVersion(long version)
    {
        // The version is stored under "timestamp_splash_ad" through Preferences.setNoRecoveryLong.
        Preferences.setNoRecoveryLong("timestamp_splash_ad", version);
    }

    @Override protected JSONArray extractDataArray(String jsonString) throws JSONException
    {
        JSONArray dataArray = null;
        if (!TextUtils.isEmpty(jsonString))
        {
            JSONObject object = new JSONObject(jsonString);
            // getBoolean throws JSONException when "success" is missing or is not a boolean; a
            // false value returns null without reading the data.
            boolean success = object.getBoolean("success");
            if (success)
            {
                String dataJsonString = object.optString("data");
                int encrypt = object.optInt("encrypt");
                // Only an encrypt value of 1 decrypts; a missing or other value leaves the data as
                // plain JSON text.
                if (1 == encrypt)
                {
                    dataJsonString = AesBase64Codec.decryptAes(dataJsonString);
                }

                Logger.debug(TAG, "splashad dataJsonString = " + dataJsonString);
                JSONObject dataObj = new JSONObject(dataJsonString);
                // getLong, getInt and getJSONArray throw when "timestamp", "state" or "list" is
                // missing, so all three fields are required; version is a field inherited from
                // BaseParser.
                version = dataObj.getLong("timestamp");
                adState = dataObj.getInt("state");
                dataArray = dataObj.getJSONArray("list");
                // An empty list becomes null, so callers see the same result as for a failed
                // response.
                if (dataArray == null || dataArray.length() <= 0) dataArray = null;
            }
        }
        return dataArray;
    }

    public ADBean parseAdBean(String adString) throws JSONException
    {
        JSONObject adJson = new JSONObject(adString);
        ADBean adBean = new ADBean();
        adBean.setTitle(adJson.optString("name"));
        // The "image" field goes into subtitle, which AdPreloadThread reads as the URL to
        // download.
        adBean.setSubtitle(adJson.optString("image"));
        adBean.setImageUrl(adJson.optString("url"));
        adBean.setLinkUrl(adJson.optString("statisticsUrl"));
        adBean.setTarget(adJson.optString("md5"));
        return adBean;
    }

    @Override public Object parseItem(String jsonString) throws JSONException
    {
        return parseAdBean(jsonString);
    }
}
