/*
 * Holds the JSON key names the parsers read from server responses, plus two state codes;
 * STATE_NO_UPDATE equals BaseParser.DEFAULT_STATE, and the parsers compare the response state
 * against these values.
 */
package org.jz.virtual.net.parser;

/**
 * 服务器信息字段
 */
public class ParserKeys {
    public static final int STATE_NO_UPDATE = 0;     //无更新
    /**
     * AppUpParser returns parsed items only for this state.
     */
    public static final int STATE_HAS_UPDATE = 1;    //有更新

    public static final String SUCCESS = "success";
    public static final String MESSAGE = "message";
    /**
     * An integer value of 1 means the "data" field is encrypted.
     */
    public static final String ENCRYPT = "encrypt";
    /**
     * Holds JSON object text, encrypted or not, that contains timestamp, state and list.
     */
    public static final String DATA = "data";
    public static final String LIST = "list";
    /**
     * Stored through saveVersion and later sent back as "ver".
     */
    public static final String TIMESTAMP = "timestamp";
    public static final String STATE = "state";
    public static final String MD5 = "md5";
    public static final String STATISTICS_URL = "statisticsUrl";
    public static final String OPEN_TYPE = "opentype";
    public static final String APK = "apk";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String SWITCH_KEY = "switch_key";
    public static final String INTERVAL_KEY = "interval_key";
    public static final String VERSION = "version";
    public static final String SORT = "sort";
    public static final String IS_SELECT = "isselect";
    public static final String IS_TOP = "istop";
    public static final String IS_NEW = "isnew";

    public static final String IMAGE = "image";
    public static final String WAKE_UP = "wake_up";
    public static final String SHORTCUT = "shortcut";
    //applistad
    public static final String PACKAGE_NAME = "packagename";
    /**
     * A value of 0 triggers the wifi reset in AppListAdParser when wifi checking is on.
     */
    public static final String WIFIABLE = "wifiable";
    //splash ad
    public static final String TYPE = "type";
    public static final String URL = "url";
    //app upgrade
    public static final String APK_SIZE = "apk_size";
    public static final String UPDATE_LOG = "update_log";
    public static final String APK_URL = "apk_url";
    /**
     * AppUpParser reads this as text and converts it with Integer.parseInt.
     */
    public static final String VERSION_CODE = "versioncode";
    public static final String VERSION_NAME = "versionname";
}
