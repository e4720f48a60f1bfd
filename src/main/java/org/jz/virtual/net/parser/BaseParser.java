/*
 * Template for the response parsers: parseList calls extractDataArray, then parseArray, which
 * hands each element to the subclass's parseItem. extractDataArray stores the response timestamp
 * in the version field, and saveCurrentVersion later writes whatever version that last extraction
 * left through the subclass's saveVersion. saveCurrentVersion must therefore follow parseList for
 * the same response. Since the parsers are shared instances, version holds the value from the most
 * recent parse.
 */
package org.jz.virtual.net.parser;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.Logger;

public abstract class BaseParser<T> {
    private static final String tag = "LYBaseParser";

    /**
     * Same value as ParserKeys.STATE_NO_UPDATE; the parsers compare their state field against it.
     */
    public static final int DEFAULT_STATE = 0;

    /**
     * Defaults to 0 before any parse; AppListAdParser can also reset it to 0.
     */
    protected long version;

    /**
     * 解析列表
     *
     * @param json json字符串
     */
    public List<T> parseList(String json) throws JSONException {
        JSONArray dataArray = extractDataArray(json);
        return parseArray(dataArray);
    }

    /**
     * 解析json
     *
     * @param dataArray json数组
     */
    protected List<T> parseArray(JSONArray dataArray) throws JSONException {
        // A null array gives an empty list, so this method never returns null.
        List<T> result = new ArrayList<T>();
        if (dataArray != null) {
            int length = dataArray.length();
            for (int i = 0; i < length; i++) {
                // getString passes each element as its JSON text, and parseItem parses that text
                // again into an object.
                result.add(parseItem(dataArray.getString(i)));
            }
        }
        return result;
    }

    /**
     * 保存版本号
     * @param version 版本号
     */
    public abstract void saveVersion(long version);

    /***
     * @param json string
     * @return org.json.JSONArray
     * @throws JSONException json解析异常
     */
    protected JSONArray extractDataArray(String json) throws JSONException {
        if (TextUtils.isEmpty(json)){
            return null;
        }

        JSONObject jsonObject = new JSONObject(json);
        // A missing or non-true "success" returns null, which parseArray turns into an empty list.
        if (!jsonObject.optBoolean(ParserKeys.SUCCESS)) {
            return null;
        }
        String jsonString = jsonObject.optString(ParserKeys.DATA);
        // The value 1 marks "data" as AES/Base64 ciphertext; any other value leaves it as plain
        // text.
        if (1 == jsonObject.optInt(ParserKeys.ENCRYPT)) {
            jsonString = AesBase64Codec.decryptAes(jsonString);
        }
        Logger.debug(tag, "base dataJsonString:" + jsonString);
        JSONObject jsonObjectList = new JSONObject(jsonString);
        // optLong gives 0 when the timestamp is absent.
        version = jsonObjectList.optLong(ParserKeys.TIMESTAMP);
        // optJSONArray returns null for a missing or non-array "list", unlike the getJSONArray
        // calls in the subclasses.
        JSONArray array = jsonObjectList.optJSONArray(ParserKeys.LIST);
        if (array != null && array.length() > 0) {
            return array;
        }
        return null;
    }

    /**
     * 单个对象解析
     * @param itemJson json
     * @return 解析的对象
     */
    public abstract T parseItem(String itemJson) throws JSONException;


    /** 保存当前版本号 **/
    public void saveCurrentVersion() {
        // If no parse has run yet, this stores 0.
        saveVersion(version);
    }
}
