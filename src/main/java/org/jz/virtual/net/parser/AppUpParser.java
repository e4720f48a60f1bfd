/*
 * Parses upgrade responses into AppUpItem values and reports the outcome through an
 * UpgradeCallBack held on the shared instance. The state read during extraction decides the
 * result: 0 fires HAS_NOT_NEW_VERSION and returns null, 1 fires HAS_NEW_VERSION and returns the
 * parsed items, and any other value returns null with no callback. Unlike the base flow, parseList
 * here can therefore return null.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.upgrade.UpgradeCallBack;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.Preferences;

/**
 * apkUpgrade解析类
 */
public class AppUpParser extends BaseParser<AppUpItem> {
    private static final String TAG = "AppUpJsonParser";

    /**
     * Stays on the singleton until setCallback replaces it, so it applies to every later parse.
     */
    private UpgradeCallBack callback;
    private int state;

    private static AppUpParser instance = new AppUpParser();

    public static AppUpParser getInstance() {
        return instance;
    }

    @Override
    public List<AppUpItem> parseList(String json) throws JSONException {
        Logger.info(TAG, "content:" + json);
        return super.parseList(json);
    }


    @Override
    protected List<AppUpItem> parseArray(JSONArray array) throws JSONException {
        // The callback fires before any item is parsed.
        if (state == BaseParser.DEFAULT_STATE) {
            if (callback != null) {
                callback.onStateChanged(UpgradeCallBack.UpgradeState.HAS_NOT_NEW_VERSION);
            }
            Logger.debug(TAG, "Request the AppUpdate has no new version");
        } else if (state == ParserKeys.STATE_HAS_UPDATE) {
            if (callback != null) {
                callback.onStateChanged(UpgradeCallBack.UpgradeState.HAS_NEW_VERSION);
            }
            return super.parseArray(array);
        }

        // Reached for state 0 and for any state other than 1.
        return null;
    }

    @Override
    public void saveVersion(long version) {
        // Read back by addVersionParam for APPUP.
        Preferences.setNoRecoveryLong("timestamp_appup", version);
    }

    public void setCallback(UpgradeCallBack callback) {
        this.callback = callback;
    }

    @Override
    protected JSONArray extractDataArray(String json) throws JSONException {
        if (TextUtils.isEmpty(json))
            return null;

        JSONObject jsonObject = new JSONObject(json);
        // optBoolean treats a missing "success" as false, which returns null.
        if (jsonObject.optBoolean(ParserKeys.SUCCESS) == false) {
            return null;
        }
        String jsonString = jsonObject.optString(ParserKeys.DATA);
        if (1 == jsonObject.optInt(ParserKeys.ENCRYPT)) {
            jsonString = AesBase64Codec.decryptAes(jsonString);
        }
        Logger.debug(TAG, "appupgrade dataJsonString = " + jsonString);
        JSONObject jsonObjectList = new JSONObject(jsonString);
        version = jsonObjectList.optLong(ParserKeys.TIMESTAMP);
        // optInt defaults to 0, so a missing state is read as DEFAULT_STATE, which means no new
        // version.
        state = jsonObjectList.optInt(ParserKeys.STATE);
        // Throws when "list" is missing, before the null check below is reached.
        JSONArray array = jsonObjectList.getJSONArray(ParserKeys.LIST);
        if (array != null && array.length() > 0) {
            return array;
        }
        return null;
    }

    /**
     * All exceptions are caught: for example, a missing versioncode makes optString return "",
     * parseInt then throws, and the item keeps the apk size and name but not the later fields.
     */
    public AppUpItem parseUpgradeItem(String json) {
        AppUpItem item = new AppUpItem();
        try {
            JSONObject jsonObject = new JSONObject(json);
            item.setApkSize(jsonObject.optString(ParserKeys.APK_SIZE));
            item.setName(jsonObject.optString(ParserKeys.VERSION_NAME));
            // optString also turns a numeric value into text, so 25 becomes "25" and then 25.
            item.setVersionCode(Integer.parseInt(jsonObject.optString(ParserKeys.VERSION_CODE)));
            item.setApkUrl(jsonObject.optString(ParserKeys.APK_URL));
            item.setMd5(jsonObject.optString(ParserKeys.MD5));
            item.setDescription(jsonObject.optString(ParserKeys.UPDATE_LOG));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public AppUpItem parseItem(String itemString) {
        return parseUpgradeItem(itemString);
    }
}
