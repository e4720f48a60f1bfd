/*
 * Builds the full GET URL for one API call. A caller creates it with a ServerApi, adds values
 * through the put methods, which encrypt each value with AesBase64Codec.encryptAes, and then calls
 * buildUrl. buildUrl joins the base URL, the API path and a query string that ends with a
 * signature over the other pairs. Extra parameters are kept apart from the URL, unencrypted, for
 * callers to read through getExtraParams. Each buildUrl call rebuilds the query and its signature
 * from the current map, so any put after it affects only later calls.
 */
package org.jz.virtual.net.download;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

import org.jz.virtual.SpaceApp;
import org.jz.virtual.net.ServerApi;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.ChannelUtil;
import org.jz.virtual.utils.device.DeviceInfo;

public class RequestParams
{

    private static final String TAG = "RequestParams";
    private static final String DEFAULT_ZERO = "0";
    public static final String BASE_URL_PROPERTY = "org.jz.virtual.api";
    private String prefix = "";
    // 接口名称
    private ServerApi serverApi;
    /**
     * Holds encrypted values keyed by query name; a later put with the same key replaces the
     * earlier value.
     */
    private HashMap<String, String> params;
    // 在请求链接之外填写的参数
    private HashMap<String, String> extraParams;

    public RequestParams(ServerApi api)
    {
        serverApi = api;
        params = new HashMap<String, String>();
        extraParams = new HashMap<String, String>();
    }

    private String selectBaseUrl(boolean debug)
    {
        String baseUrl = "";
        if (debug)
        {
            baseUrl = RequestKeys.DEBUG_BASE_URL;
        } else
        {
            baseUrl = RequestKeys.API_BASE_URL;
        }
        return baseUrl;
    }

    private void appendSignature(StringBuffer query)
    {
        // An empty query gets no signature pair.
        if (!TextUtils.isEmpty(query))
        {
            // The signature covers the joined encrypted pairs, for example "ch=A&imei=B" becomes
            // "ch=A&imei=B&sig=S" where S is the encryption of "ch=A&imei=B".
            String sig = AesBase64Codec.encryptAes(query.toString());
            query.append(RequestKeys.PARAM_SEPARATOR).append(buildParam(RequestKeys.SIGNATURE_KEY, sig));
        }
    }

    private String getParam(String key)
    {
        return params.get(key);
    }

    private String buildParam(String key, String value)
    {
        StringBuffer param = new StringBuffer();
        // An empty key or value yields "", which joinParams leaves out of the query.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
        {
            return "";
        }
        param.append(key).append(RequestKeys.EQUALS).append(value);
        return param.toString();
    }

    /**
     * 判断是否从外部读取了测试环境标识改变了基地址
     */
    public static boolean hasTestMarkerFile()
    {
        // Only the file's existence matters; its contents are never read.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        path = path + RequestKeys.FOLDING_PATH;
        File markerFile = new File(path);
        return markerFile.exists();
    }

    private String getApiPath()
    {
        return serverApi.getPath();
    }

    private String buildQueryString()
    {
        // Null from an empty map, or an empty result, ends the URL at the API path with no "?".
        String queryString = joinParams();
        if (TextUtils.isEmpty(queryString))
        {
            return "";
        } else
        {
            StringBuffer builder = new StringBuffer();
            builder.append(RequestKeys.QUERY_START).append(queryString);
            return builder.toString();
        }
    }

    private String joinParams()
    {
        if (params.isEmpty())
        {
            return null;
        } else
        {
            StringBuffer query = new StringBuffer();
            // HashMap iteration order is unspecified, so the pairs, and the text the signature
            // covers, come in whatever order this loop produces.
            for (String key : params.keySet())
            {
                String param = buildParam(key, getParam(key));
                if (!TextUtils.isEmpty(param))
                {
                    query.append(param);
                    query.append(RequestKeys.PARAM_SEPARATOR);
                }
            }
            // Removes the trailing "&" left by the loop, which assumes at least one pair was
            // appended.
            query = query.deleteCharAt(query.length() - 1);
            appendSignature(query);
            return query.toString();
        }
    }

    public void putAppVersion()
    {
        String appVer = DeviceInfo.getAppVersion();
        if (!TextUtils.isEmpty(appVer))
        {
            String encryptVal = AesBase64Codec.encryptAes(appVer);
            this.params.put(RequestKeys.APP_VERSION, encryptVal);
        }
    }

    public void putNid(long nid)
    {
        // Zero is accepted; only negative values are skipped.
        if (nid >= 0)
        {
            String encryptVal = AesBase64Codec.encryptAes(String.valueOf(nid));
            this.params.put(RequestKeys.NID, encryptVal);
        }
    }

    public void putChannel(Context context)
    {
        String chanel = ChannelUtil.getChannel(context);
        if (!TextUtils.isEmpty(chanel))
        {
            String encryptVal = AesBase64Codec.encryptAes(chanel);
            this.params.put(RequestKeys.CHANNEL, encryptVal);
        }
    }

    public void putTitle(String title)
    {
        if (!TextUtils.isEmpty(title))
        {
            String encryptVal = AesBase64Codec.encryptAes(title);
            this.params.put(RequestKeys.TITLE, encryptVal);
        }
    }

    public void putParam(String key, String value)
    {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
        {
            String encryptVal = AesBase64Codec.encryptAes(value);
            this.params.put(key, encryptVal);
        }
    }

    public void applyApiParams(ServerApi api)
    {
        // Only APPUP adds the version name and version code; for any other api the parameters stay
        // as they are.
        if (api == ServerApi.APPUP)
        {
            putAppVersion();
            putAppVersionCode();
        }
    }

    public void putAppVersionCode()
    {
        // Integer.toString never returns an empty string, so the code is always stored.
        String appVer = Integer.toString(DeviceInfo.getAppVersionCode());
        if (!TextUtils.isEmpty(appVer))
        {
            String encryptVal = AesBase64Codec.encryptAes(appVer);
            this.params.put(RequestKeys.APP_VERSION_CODE, encryptVal);
        }
    }

    public void putImei(Context context)
    {
        String imei = DeviceInfo.getImei(context);
        if (!TextUtils.isEmpty(imei))
        {
            String encryptVal = AesBase64Codec.encryptAes(imei);
            this.params.put(RequestKeys.IMEI, encryptVal);
        }
    }

    public void putExtra(String key, String value)
    {
        // The value is not checked and may be null; extras are neither encrypted nor placed in the
        // URL.
        if (!TextUtils.isEmpty(key))
        {
            this.extraParams.put(key, value);
        }
    }

    public void putModel()
    {
        String model = DeviceInfo.getModel();
        if (!TextUtils.isEmpty(model))
        {
            String encryptVal = AesBase64Codec.encryptAes(model);
            this.params.put(RequestKeys.MODEL, encryptVal);
        }
    }

    public void putPackageName(Context context)
    {
        String pkName = context.getPackageName();
        if (!TextUtils.isEmpty(pkName))
        {
            String encryptVal = AesBase64Codec.encryptAes(pkName);
            this.params.put(RequestKeys.PACKAGE_NAME, encryptVal);
        }
    }

    public void putClientType()
    {
        // Always stores the same value, DEFAULT_VALUE encrypted, with no input to check.
        String encryptVal = AesBase64Codec.encryptAes(RequestKeys.DEFAULT_VALUE);
        this.params.put(RequestKeys.CLIENT_TYPE, encryptVal);
    }

    public void putRequestType()
    {
        // Unlike the other put methods, there is no empty check; whatever the request type is gets
        // encrypted and stored.
        String encryptVal = AesBase64Codec.encryptAes(ChannelUtil.getRequestType(SpaceApp.getApplication()));
        this.params.put(RequestKeys.REQUEST_TYPE, encryptVal);
    }

    public String buildUrl()
    {
        StringBuffer url = new StringBuffer();
        String baseUrl = getBaseUrl();
        String apiPath = getApiPath();
        String queryString = buildQueryString();
        String format = url.append(baseUrl).append(apiPath).append(queryString).toString();
        // Removes every space anywhere in the URL, including inside values, which are appended
        // without URL encoding.
        format = format.replace(" ", "");
        return format;
    }

    /**
     * The system property BASE_URL_PROPERTY, when set, points every request at that server.
     */
    public String getBaseUrl()
    {
        // The default argument is evaluated before the lookup, so the marker file is checked even
        // when the property is set.
        return System.getProperty(BASE_URL_PROPERTY, selectBaseUrl(RequestParams.hasTestMarkerFile()));
    }

    public HashMap<String, String> getExtraParams()
    {
        return extraParams;
    }
}
