/*
 * Parses banner ad responses into BannerADBean values, using the same envelope handling as
 * AppListAdParser: getBoolean, getLong and getInt throw when a field is missing. When the state is
 * 0, an empty list is first written to AppCache under banner_ad_bean_list, and the array is then
 * parsed anyway. Response keys map as follows: name to title, image to subtitle, url to imageUrl,
 * statisticsUrl to linkUrl, md5 to target, and type to position.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.Preferences;

//启动页新广告解析类
public class BannerADParser extends BaseParser<BannerADBean> {
    private static final String TAG = "SplashADParser";

    private int state;

    private static BannerADParser instance = new BannerADParser();

    public static BannerADParser getInstance() {
        return instance;
    }

    @Override
    public List<BannerADBean> parseList(String json) throws JSONException {
        Logger.debug(TAG, "content:" + json);
        return super.parseList(json);
    }

    @Override
    protected List<BannerADBean> parseArray(JSONArray array) throws JSONException {
        if (state == BaseParser.DEFAULT_STATE) {
            // Only state 0 overwrites the cached banner list; the items in the array are still
            // parsed and returned below.
            AppCache.getInstance().writeObject(new ArrayList<BannerADBean>(), "banner_ad_bean_list");
        }else if (state == ParserKeys.STATE_HAS_UPDATE) {

        }

        return super.parseArray(array);
    }

    @Override
    public void saveVersion(long version) {
        Logger.verbose("foldingspace/banner", "save Version" + version);
        // Read back by addVersionParam for BANNER.
        Preferences.setNoRecoveryLong("timestamp_banner", version);
    }

    @Override
    protected JSONArray extractDataArray(String json) throws JSONException {
        if (TextUtils.isEmpty(json))
            return null;

        JSONObject jsonObject = new JSONObject(json);
        // getBoolean throws when "success" is missing, instead of returning null.
        if (!jsonObject.getBoolean(ParserKeys.SUCCESS)) {
            return null;
        }

        String jsonString = jsonObject.optString(ParserKeys.DATA);
        if (1 == jsonObject.optInt(ParserKeys.ENCRYPT)) {
            jsonString = AesBase64Codec.decryptAes(jsonString);
        }
        Logger.debug(TAG, "splashad dataJsonString = " + jsonString);
        JSONObject jsonObjectList = new JSONObject(jsonString);
        // A missing timestamp or state throws and aborts the parse.
        version = jsonObjectList.getLong(ParserKeys.TIMESTAMP);
        state = jsonObjectList.getInt(ParserKeys.STATE);
        JSONArray array = jsonObjectList.getJSONArray(ParserKeys.LIST);
        if (array != null && array.length() > 0) {
            return array;
        }
        return null;
    }

    public BannerADBean parseBannerAd(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        BannerADBean ad = new BannerADBean();
        ad.setTitle(jsonObject.optString(ParserKeys.NAME));
        ad.setSubtitle(jsonObject.optString(ParserKeys.IMAGE));
        ad.setImageUrl(jsonObject.optString(ParserKeys.URL));
        ad.setLinkUrl(jsonObject.optString(ParserKeys.STATISTICS_URL));
        ad.setTarget(jsonObject.optString(ParserKeys.MD5));
        // optInt gives 0 when "type" is missing.
        ad.setPosition(jsonObject.optInt(ParserKeys.TYPE));
        return ad;
    }

    @Override
    public BannerADBean parseItem(String itemString) throws JSONException {
        return parseBannerAd(itemString);
    }
}
