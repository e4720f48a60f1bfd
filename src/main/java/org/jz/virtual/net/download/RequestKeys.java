/*
 * Shared string constants for building request URLs: the query-parameter keys, the separators, the
 * two base URLs and the API paths. Several names map to the same key string: SIGNATURE and
 * SIGNATURE_KEY, CHANNEL and CHANNEL_PARAM, VERSION and VERSION_PARAM, and OS_VERSION and
 * OS_VERSION_KEY. Whichever name is used, the request carries the same parameter.
 */
package org.jz.virtual.net.download;

public class RequestKeys
{
    public static final String SIGNATURE = "sig";
    public static final String TITLE = "title";
    public static final String NID = "nid";
    public static final String IP = "ip";
    public static final String MAC = "mac";
    public static final String LAUNCH_TIME = "launchtime";
    /**
     * Encrypted by RequestParams.putClientType as the value of CLIENT_TYPE.
     */
    public static final String DEFAULT_VALUE = "0";
    public static final String CID = "cid";
    public static final String CTIME = "ctime";
    public static final String PARAMS = "params";
    public static final String AD = "ad";
    public static final String AD_TYPE = "adtype";
    public static final String VERSION = "ver";
    public static final String TIMESTAMP = "ts";
    public static final String IMPRESSION = "impression";
    public static final String DEVICE = "device";
    public static final String USER_AGENT = "user-agent";
    /**
     * Key that RequestParams.appendSignature places after all other pairs.
     */
    public static final String SIGNATURE_KEY = "sig";
    public static final String DEVICE_NAME = "device_name";
    public static final String OS_VERSION = "os_version";
    public static final String CHANNEL = "ch";
    public static final String THIRD_PLATFORM = "third_platform";
    public static final String USER_ID = "user_id";
    public static final String OPEN_ID = "open_id";
    /**
     * Key name only; the encryption itself is done by RequestParams through AesBase64Codec.
     */
    public static final String ENCRYPT = "encrypt";
    public static final String IP_ADDRESS = "ip_address";
    /**
     * Joins key=value pairs, and also places the signature pair after the others.
     */
    public static final String PARAM_SEPARATOR = "&";
    public static final String NICK_NAME = "nick_name";
    public static final String SEX = "sex";
    public static final String HEAD_IMAGE = "head_image";
    public static final String GRANT_TYPE = "grant_type";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String KEY_NAME = "keyname";
    public static final String KEY_VALUE = "keyvalue";
    public static final String BAIDU_SECRET_KEY = "baidu_secretkey";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String LIST = "list";
    public static final String DEVICE_ID = "device_id";
    public static final String DEVICE_CODE = "deviceCode";
    public static final String OS_VERSION_KEY = "os_version";
    public static final String STATISTICS_TAG = "statisticsTag";
    /**
     * Prepended by buildQueryString only when the joined query is not empty.
     */
    public static final String QUERY_START = "?";
    public static final String EQUALS = "=";

    /**
     * Appended to the external storage root; if a file exists there, hasTestMarkerFile returns
     * true and the debug base URL is selected.
     */
    public static final String FOLDING_PATH = "/folding1234567890";
    /**
     * Default base URL, used when the system property is unset and there is no marker file.
     */
    public static final String API_BASE_URL = "http://api.vendor.example";
    /**
     * Base URL chosen when the marker file exists.
     */
    public static final String DEBUG_BASE_URL = "http://192.168.0.100:8099";

    /**
     * Each path begins with "/" because buildUrl joins the base URL and the path with no separator
     * in between.
     */
    public static final String APP_UP_PATH = "/fsapi/foldingspace/appup";
    public static final String START_PAGE_AD_PATH = "/fsapi/foldingspace/startpagead";
    public static final String BANNER_PATH = "/fsapi/foldingspace/banner";
    public static final String APP_LIST_AD_PATH = "/fsapi/foldingspace/applistad";
    public static final String CONTAINER_LC_PATH = "/fsapi/foldingspace/containerlc";
    public static final String CONTAINER_APP_LC_PATH = "/fsapi/foldingspace/containerapplc";

    /**
     * Same string as CHANNEL, so either name targets the same query parameter.
     */
    public static final String CHANNEL_PARAM = "ch";
    public static final String VERSION_PARAM = "ver";

    public static final String PACKAGE_NAME = "pkname";
    public static final String APP_VERSION = "app_ver";
    public static final String APP_VERSION_CODE = "app_ver_code";
    public static final String CLIENT_TYPE = "clienttype";
    public static final String REQUEST_TYPE = "request_type";
    public static final String IMEI = "imei";
    public static final String MODEL = "model";
    public static final String OPERATORS = "operators";
    public static final String APP = "app";
    public static final String NUM = "num";
    /**
     * A value rather than a key: a page size of ten written as a string.
     */
    public static final String PAGE_SIZE = "10";
    public static final String DENSITY = "density";
}
