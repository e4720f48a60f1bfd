/*
 * Turns app-list ad responses into AppInfo items through the BaseParser flow. extractDataArray
 * unwraps the "data" envelope, decrypting it when flagged, stores timestamp and state, and then
 * each list element goes to parseAppInfo. The shared instance keeps checkWifi in a static field
 * set by getInstance, so the flag from the most recent call applies to later parsing. With
 * checking on, an item whose wifiable is 0, parsed while not on wifi, resets both the saved
 * timestamp and version to 0, so the next request sends ver=0.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.download2.NetworkHelper;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.Preferences;

//AppList广告解析类
public class AppListAdParser extends BaseParser<AppInfo> {
    private static final String TAG = "AppListAdJsonParserUtils";

    private int state;

    private static AppListAdParser instance = new AppListAdParser();

    private static boolean checkWifi = false;

    /**
     * Sets the static flag on every call, even though the same instance is always returned.
     */
    public static AppListAdParser getInstance(boolean checkWifi) {
        AppListAdParser.checkWifi = checkWifi;
        return instance;
    }

    @Override
    public List<AppInfo> parseList(String json) throws JSONException {
        Logger.debug(TAG, "content:" + json);
        return super.parseList(json);
    }

    /**
     * org.json.JSONArray
     * 每个item对应一个对象
     */
    @Override
    protected List<AppInfo> parseArray(JSONArray array) throws JSONException {
        if (state == BaseParser.DEFAULT_STATE) {

        }else if (state == ParserKeys.STATE_HAS_UPDATE) {

        }

        // Every element is parsed whatever the state value is.
        return super.parseArray(array);
    }

    @Override
    public void saveVersion(long version) {
        Logger.verbose(TAG, "save Version" + version);
        // Read back by NetInterfaceManager.addVersionParam for APPLISTAD.
        Preferences.setNoRecoveryLong("timestamp_applistad", version);
    }

    @Override
    protected JSONArray extractDataArray(String json) throws JSONException {
        if (TextUtils.isEmpty(json))
            return null;

        JSONObject jsonObject = new JSONObject(json);
        // getBoolean throws JSONException when "success" is missing or not a boolean; BaseParser
        // uses optBoolean instead, which treats a missing value as false.
        if (!jsonObject.getBoolean(ParserKeys.SUCCESS)) {
            return null;
        }

        String jsonString = jsonObject.optString(ParserKeys.DATA);
        // Only encrypt == 1 means data is AES/Base64 ciphertext; any other value, or none, is
        // taken as plain JSON text.
        if (1 == jsonObject.optInt(ParserKeys.ENCRYPT)) {
            jsonString = AesBase64Codec.decryptAes(jsonString);
        }
        Logger.debug(TAG, "AppListAdJsonParserUtils dataJsonString = " + jsonString);
        JSONObject jsonObjectList = new JSONObject(jsonString);
        // getLong and getInt throw if timestamp or state is absent, so the whole parse fails.
        version = jsonObjectList.getLong(ParserKeys.TIMESTAMP);
        state = jsonObjectList.getInt(ParserKeys.STATE);
        JSONArray array = jsonObjectList.getJSONArray(ParserKeys.LIST);
        // An empty list yields null, which parseArray turns into an empty result list.
        if (array != null && array.length() > 0) {
            return array;
        }
        return null;
    }

    /**
     * Each server key goes into a fixed AppInfo member: id to versionCode, name to iconUrl, image
     * to downloadUrl, url to signature, opentype to flags, apk to description, wifiable to rank,
     * shortcut to limit, wake_up to state and interval_key to type; a missing key gives 0 or ""
     * through the opt methods.
     */
    public AppInfo parseAppInfo(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        AppInfo item = new AppInfo();
        item.versionCode = jsonObject.optInt(ParserKeys.ID);
        item.priority = 0;//给一个默认值
        item.iconUrl = jsonObject.optString(ParserKeys.NAME);//标题
        item.downloadUrl = jsonObject.optString(ParserKeys.IMAGE);
        item.signature = jsonObject.optString(ParserKeys.URL);
        item.flags = jsonObject.optInt(ParserKeys.OPEN_TYPE);
        item.description = jsonObject.optString(ParserKeys.APK);
        item.packageName = jsonObject.optString(ParserKeys.PACKAGE_NAME);
        item.rank = jsonObject.optInt(ParserKeys.WIFIABLE);
        item.hidden = false;
        item.size = 1;
        item.minVersion = 1;
        item.limit = jsonObject.optInt(ParserKeys.SHORTCUT);
        item.state = jsonObject.optInt(ParserKeys.WAKE_UP);
		item.type = jsonObject.optInt(ParserKeys.INTERVAL_KEY);
		// Appends the id to the prefix the AppInfo already holds; for example id 42 adds "42".
		item.updateCycleKeyPrefix += item.versionCode;
		// category comes from the stored display priority, not from the response.
		item.category = Preferences.getDisplayPriority();
		
        Preferences.setDisplayPriority(item.category);

        Logger.verbose(TAG, "creatBean item.wifiable" + item.rank+" mCheckWifi="+checkWifi);

        // Must run after rank is assigned, because the check reads rank.
        handleWifiCheck(item);

        return item;
    }

    private void handleWifiCheck(AppInfo item) {
        // Example: checkWifi true, wifiable 0 and a mobile connection cause a reset; version is
        // zeroed as well, because saveCurrentVersion would otherwise store the response timestamp
        // over the 0.
        if(checkWifi && item.rank == 0 && !NetworkHelper.getInstance().isWifi(SpaceApp.getApplication())){
            Preferences.setNoRecoveryLong("timestamp_applistad", 0L);
            version = 0L;
        }
    }

    @Override
    public AppInfo parseItem(String itemString) throws JSONException {
        return parseAppInfo(itemString);
    }
}
