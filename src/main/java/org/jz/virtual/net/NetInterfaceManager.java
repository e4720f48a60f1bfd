/*
 * Sends the app's server requests through one Volley request queue owned by a single instance that
 * is created eagerly. Ad, banner and upgrade requests carry device and app fields plus a "ver"
 * value read from preferences for their endpoint. The request classes are handed the listeners.
 * Start-up and app-open reports are built on a ThreadPool thread: a StatisticsBean becomes a
 * one-element JSON array, which is AES-encrypted into "params", and a "sig" is computed over
 * "params=<ciphertext>". When an online report fails, its bean is appended to an AppCache list
 * under a key for that event. The retry methods later rebuild one JSON array from that whole list
 * and send it again.
 */
package org.jz.virtual.net;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jz.virtual.SpaceApp;
import org.jz.virtual.bean.AppInfo;
import org.jz.virtual.bean.AppUpItem;
import org.jz.virtual.bean.BannerADBean;
import org.jz.virtual.bean.StatisticsBean;
import org.jz.virtual.net.download.AppListRequest;
import org.jz.virtual.net.download.AppUpRequest;
import org.jz.virtual.net.download.BannerRequest;
import org.jz.virtual.net.download.RequestParams;
import org.jz.virtual.net.download.SplashADDownloadRequest;
import org.jz.virtual.net.download.ADListRequest;
import org.jz.virtual.net.download.StatisticsRequest;
import org.jz.virtual.net.download.OpenAppStatisticsRequest;
import org.jz.virtual.net.download.StartUpOfflineStatisticsRequest;
import org.jz.virtual.net.download.StartUpStatisticsRequest;
import org.jz.virtual.upgrade.UpgradeCallBack;
import org.jz.virtual.utils.AesBase64Codec;
import org.jz.virtual.utils.AppCache;
import org.jz.virtual.utils.DeviceInfo;
import org.jz.virtual.utils.Logger;
import org.jz.virtual.utils.Preferences;
import org.jz.virtual.utils.ThreadPool;
import org.jz.virtual.utils.DeviceBuildInfo;

/**
 * 网络请求
 *
 */
public class NetInterfaceManager {

    /**
     * Log tag used by the verbose logging in addVersionParam.
     */
    private final String tag = "NetInterfaceManager";
    /**
     * Assigned once in the private constructor; every request method adds to this same queue.
     */
    private RequestQueue requestQueue;
    /**
     * Eager instance: the constructor, and so SpaceApp.getApplication(), runs when the class is
     * first initialised, not on first getInstance call.
     */
    private static NetInterfaceManager instance = new NetInterfaceManager();

    public static NetInterfaceManager getInstance() {
        return instance;
    }

    /**
     * 启动页新广告
     */
    public void requestStartPageAd() {
        // Full parameter set; its "ver" comes from the timestamp_splash_ad preference.
        RequestParams params = buildRequestWithSuffix(ServerApi.STARTPAGEAD, null);
        // No listener is passed, so response handling stays inside ADListRequest.
        ADListRequest request = new ADListRequest(params);
        requestQueue.add(request);
    }

    /**
     * Builds no server parameters; url, savePath and keepFile go straight to the download request
     * together with the callback.
     */
    public void requestWithCallback(boolean keepFile, String url, String savePath,
        SplashADDownloadRequest.DownloadCallback callback) {

        SplashADDownloadRequest request =
            new SplashADDownloadRequest(keepFile, url, savePath, callback);
        requestQueue.add(request);
    }

    /**
     * checkWifi is handed to AppListRequest as given.
     */
    public void requestAppListAd(Response.Listener<List<AppInfo>> listener, Response.ErrorListener errorListener,
        boolean checkWifi) {
        // Full parameter set; "ver" comes from timestamp_applistad, which AppListAdParser writes.
        RequestParams params = buildRequestWithSuffix(ServerApi.APPLISTAD, null);
        AppListRequest request = new AppListRequest(params, listener, errorListener, checkWifi);
        requestQueue.add(request);
    }

    /**
     * 请求升级信息
     */
    public void requestAppUpdate(UpgradeCallBack callBack,
        Response.Listener<AppUpItem> listener, Response.ErrorListener errorListener) {
        RequestParams params = buildRequestWithSuffix(ServerApi.APPUP, null);
        AppUpRequest request = new AppUpRequest(params, listener, errorListener);
        // The callback is attached before the request is queued, because Volley may dispatch the
        // request on its own threads as soon as it is added.
        request.setUpgradeCallBack(callBack);
        requestQueue.add(request);
    }

    /**
     * 请求开机上报
     */
    public void reportStartUp() {
        // Runs on ThreadPool so that reading device info, building the JSON and AES encryption
        // happen off the caller's thread.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // A null package name leaves extra unset, so the start-up JSON has no "pkname"
                // key.
                final StatisticsBean bean = createStatisticsBean(null);

                // Wraps the single bean in an array, for example [{"ip":...,"launchtime":...}],
                // which is the same shape the offline retry sends for a cached list.
                final String jsonString = toParamsJson(bean);

                Map<String, String> params = buildSignedParams(jsonString);
                // Unlike the ad requests, only "params" and "sig" are attached here: no device
                // fields and no "ver".
                RequestParams requestParams = buildRequestWithParams(ServerApi.STATISTICS_START_UP, params);

                StartUpStatisticsRequest request = new StartUpStatisticsRequest(bean, requestParams, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // bean and jsonString are final so this callback can capture them; on
                        // failure the bean is appended under key_statistics_cache_start_up for
                        // retryStartUpOffline.
                        Logger.debug("statisticsTag", "onErrorResponse startUp OnLine error: " + error + " params: " + jsonString);
                        //缓存数据
                        saveStatisticsCache(bean, "key_statistics_cache_start_up");
                    }
                });

                requestQueue.add(request);
            }
        });
    }

    /**
     * 开机上报重试
     */
    public void retryStartUpOffline() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Null when nothing is cached under the key, so the isEmpty check below then
                    // skips sending.
                    final String params = getOfflineParams("key_statistics_cache_start_up");
                    Logger.debug("statisticsTag", "startUp offline params: " + params);
                    if (!TextUtils.isEmpty(params)) {
                        Map<String, String> paramsMap = buildSignedParams(params);
                        RequestParams requestParams = buildRequestWithParams(ServerApi.STATISTICS_START_UP, paramsMap);

                        // The bean argument is null because the payload comes from the cached
                        // list, not from a new bean; the error listener only logs and leaves the
                        // cache as it is.
                        StartUpOfflineStatisticsRequest startUpOfflineStatisticsRequest = new StartUpOfflineStatisticsRequest(null, requestParams, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.debug("statisticsTag", "onErrorResponse startUp OffLine error: " + error + " params: " + params);
                            }
                        });
                        requestQueue.add(startUpOfflineStatisticsRequest);
                    }
                } catch (JSONException e) {
                    // A JSONException while converting any cached bean abandons the whole retry.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求打开APK上报
     * @param pkName 被打开apk的包名
     */
    public void reportOpenApp(final String pkName) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The package name becomes extra and is sent as "pkname".
                final StatisticsBean bean = createStatisticsBean(pkName);

                final String jsonString = toParamsJson(bean);

                Map<String, String> params = buildSignedParams(jsonString);
                RequestParams requestParams = buildRequestWithParams(ServerApi.STATISTICS_OPEN_APP, params);

                // On failure the bean is cached under key_statistics_cache_open_app, which
                // retryOpenAppOffline reads.
                OpenAppStatisticsRequest request = new OpenAppStatisticsRequest(bean, requestParams, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.debug("statisticsTag", "onErrorResponse openApk OnLine error " + error + " params: " + jsonString);
                        //缓存数据
                        saveStatisticsCache(bean, "key_statistics_cache_open_app");
                    }
                });

                requestQueue.add(request);
            }
        });
    }

    /**
     * 打开APK上报重试
     */
    public void retryOpenAppOffline() {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the list written by the app-open error path.
                    final String params = getOfflineParams("key_statistics_cache_open_app");
                    Logger.debug("statisticsTag", "openApk offline params: " + params);
                    if(!TextUtils.isEmpty(params)) {
                        Map<String, String> paramsMap = buildSignedParams(params);
                        RequestParams requestParams = buildRequestWithParams(ServerApi.STATISTICS_OPEN_APP, paramsMap);

                        // Sends the cached open-app list as a StatisticsRequest with a null bean;
                        // a failure is only logged.
                        StatisticsRequest statisticsRequest = new StatisticsRequest(null, requestParams, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logger.debug("statisticsTag", "onErrorResponse openApk error offline error " + error + " params: " + params);
                            }
                        });
                        requestQueue.add(statisticsRequest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 请求获取广告条
     */
    public void requestBannerAd(
        Response.Listener<List<BannerADBean>> listener) {
        // Only a success listener is passed; "ver" comes from timestamp_banner, which
        // BannerADParser writes.
        RequestParams params = buildRequestWithSuffix(ServerApi.BANNER, null);
        BannerRequest request = new BannerRequest(params, listener);
        requestQueue.add(request);
    }

    //tools
    private String toParamsJson(StatisticsBean bean) {
        // If toJsonObject throws, the array stays empty and "[]" is returned, and that is still
        // encrypted and sent.
        final JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = toJsonObject(bean);
            jsonArray.put(jsonObject);
            Logger.debug("statisticsTag", "params:" + jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray.toString();
    }

    /**
     * Read-modify-write of the whole cached list: with two beans already stored, three are written
     * back, with the new bean last.
     */
    private void saveStatisticsCache(StatisticsBean bean, String key) {
        ArrayList<StatisticsBean> list = new ArrayList<StatisticsBean>();
        // Assumes whatever is stored under the key is an ArrayList of StatisticsBean; any other
        // stored type would throw ClassCastException here.
        ArrayList<StatisticsBean> readObjects = (ArrayList<StatisticsBean>) AppCache.getInstance().readObject(key);
        if (readObjects != null && readObjects.size() > 0) {
            list.addAll(readObjects);
            list.add(bean);
            Logger.debug("statisticsTag", "savecache 1");
        } else {
            list.add(bean);
            Logger.debug("statisticsTag", "savecache 2");
        }
        Logger.debug("statisticsTag", "savecache key: " + key + " size: " + list.size());
        AppCache.getInstance().writeObject(list, key);
    }

    /**
     * Returns null when the cache is missing or empty; otherwise a JSON array of every cached
     * bean, in list order.
     */
    private String getOfflineParams(String key) throws JSONException {
        String params = null;
        ArrayList<StatisticsBean> beans =
            (ArrayList<StatisticsBean>) AppCache.getInstance().readObject(key);
        if(beans != null && beans.size() > 0) {
            Logger.debug("statisticsTag", "getParamsDecodeOffline list size: " + beans.size());
            JSONArray jsonArray = new JSONArray();
            for (StatisticsBean statisticsBean : beans) {
                jsonArray.put(toJsonObject(statisticsBean));
            }
            params = jsonArray.toString();
        }else {
            Logger.debug("statisticsTag", "getParamsDecodeOffline list size: 0 " + key);
        }
        return params;
    }

    /**
     * The signature is computed from the ciphertext, so it must come after "params" is encrypted:
     * sig = encryptAes("params=" + encryptAes(json)).
     */
    private Map<String, String> buildSignedParams(String jsonString) {
        Map<String, String> paramsMap = new HashMap<>();
        String paramsEncodeAes = AesBase64Codec.encryptAes(jsonString);
        paramsMap.put("params", paramsEncodeAes);
        String sig = AesBase64Codec.encryptAes("params" + "=" + paramsEncodeAes);
        paramsMap.put("sig", sig);
        return paramsMap;
    }

    /**
     * toJsonObject reads these values back through the same getters, so the JSON keys follow what
     * is set here: getDeviceId carries the IP to "ip", getChannel carries the IMEI to "imei",
     * getUserId carries the MAC to "mac", getEventType carries the channel to "ch", getPage
     * carries the app version to "app_ver", and getAction carries "0" to "clienttype".
     */
    private StatisticsBean createStatisticsBean(String pkName) {
        DeviceInfo deviceInfo = new DeviceInfo();
        StatisticsBean bean = new StatisticsBean();
        bean.setDeviceId(DeviceBuildInfo.getIpAddress());
        bean.setChannel(DeviceBuildInfo.getImei());
        bean.setUserId(deviceInfo.getMacAddress());
        bean.setTimestamp(System.currentTimeMillis());//时间戳
        bean.setEventType(DeviceBuildInfo.getChannel());
        bean.setPage(DeviceBuildInfo.getAppVersion());
        bean.setAction("0");
        if (!TextUtils.isEmpty(pkName)) {
            bean.setExtra(pkName);//拓展字段
        }
        return bean;
    }

    /**
     * Private so the eager instance is the only one; Volley.newRequestQueue also starts the
     * queue's dispatcher threads.
     */
    private NetInterfaceManager() {
        requestQueue = Volley.newRequestQueue(SpaceApp.getApplication());
    }

    /**
     * Smaller parameter set than buildFullRequest: no app version, version code, request type or
     * "ver".
     */
    private RequestParams buildRequest(ServerApi api) {
        final Application application = SpaceApp.getApplication();
        RequestParams wrapper = new RequestParams(api);
        wrapper.putImei(application);
        wrapper.putModel();
        wrapper.putClientType();
        wrapper.putPackageName(application);
        wrapper.putChannel(application);
        wrapper.applyApiParams(api);
        return wrapper;
    }

    /**
     * Adds device and app fields, then the API's own parameters and the request type, and last the
     * per-endpoint "ver" from addVersionParam.
     */
    private RequestParams buildFullRequest(ServerApi api, String value) {
        final Application application = SpaceApp.getApplication();
        RequestParams wrapper = new RequestParams(api);
        wrapper.putChannel(application);
        wrapper.putImei(application);
        wrapper.putAppVersion();
        wrapper.putPackageName(application);
        wrapper.putAppVersionCode();
        wrapper.putModel();
        wrapper.putClientType();
        wrapper.applyApiParams(api);
        wrapper.putRequestType();
        addVersionParam(api, wrapper);
        return wrapper;
    }

    private RequestParams buildRequestWithSuffix(ServerApi api, String value) {
        // Forwards directly to buildFullRequest.
        return buildFullRequest(api, value);
    }

    /**
     * Only the given map entries are attached, via putExtra; a null map gives a request for the
     * API with no parameters at all.
     */
    private RequestParams buildRequestWithParams(ServerApi api, Map<String, String> params) {
        RequestParams wrapper = new RequestParams(api);
        if (params != null) {
            for (Map.Entry<String, String> entry: params.entrySet()) {
                wrapper.putExtra(entry.getKey(), entry.getValue());
            }
        }
        return wrapper;
    }

    /**
     * Picks the preference key for the API; 1L stays only for a constant without a case, and all
     * six current ServerApi constants have one.
     */
    private void addVersionParam(ServerApi api, RequestParams wrapper) {
        long timestamp = 1L;

        switch (api) {
            case APPUP: {
                // The parsers' saveVersion methods store the server's last timestamp under keys
                // like this one, so the next request sends it back as "ver".
                timestamp = Preferences.getNoRecoveryLong("timestamp_appup");
                Logger.verbose(tag, "putVersionValue KEY_TIMESTAMP_APPUP = "+timestamp);
                break;
            }

            case BANNER: {
                timestamp = Preferences.getNoRecoveryLong("timestamp_banner");
                Logger.verbose(tag, "putVersionValue KEY_TIMESTAMP_BANNER = "+timestamp);
                break;
            }

            case STARTPAGEAD: {
                timestamp = Preferences.getNoRecoveryLong("timestamp_splash_ad");
                Logger.verbose(tag, "putVersionValue KEY_TIMESTAMP_SPLASHAD = "+timestamp);
                break;
            }
            case APPLISTAD: {
                timestamp = Preferences.getNoRecoveryLong("timestamp_applistad");
                Logger.verbose(tag, "putVersionValue KEY_TIMESTAMP_SPLASHAD = "+timestamp);
                break;
            }

            case STATISTICS_START_UP:{
                timestamp = Preferences.getNoRecoveryLong("timestamp_statistics_start_up");
                Logger.verbose(tag, "putVersionValue KEY_TIMESTAMP_STATISTICS_START_SPP = "+timestamp);
                break;
            }

            case STATISTICS_OPEN_APP:{
                timestamp = Preferences.getNoRecoveryLong("timestamp_statistics_open_app");
                Logger.verbose(tag, "putVersionValue KEY_TIMESTAMP_STATISTICS_OPEN_APP = "+timestamp);
                break;
            }

            default:
                break;
        }
        // The value is sent as decimal text, for example a stored 12345 becomes ver=12345.
        wrapper.putParam("ver", String.valueOf(timestamp));
    }

    private JSONObject toJsonObject(StatisticsBean bean) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ip", bean.getDeviceId());
        jsonObject.put("imei", bean.getChannel());
        jsonObject.put("mac", bean.getUserId());
        jsonObject.put("launchtime", bean.getTimestamp());
        jsonObject.put("ch", bean.getEventType());
        jsonObject.put("app_ver", bean.getPage());
        jsonObject.put("clienttype", bean.getAction());
        // "pkname" appears only when extra is non-empty, that is, only for app-open reports.
        if (!TextUtils.isEmpty(bean.getExtra())) {
            jsonObject.put("pkname", bean.getExtra());
        }
        return jsonObject;
    }

}
