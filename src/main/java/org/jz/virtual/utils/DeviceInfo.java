/*
 * Collects device and app details (screen size, density, network addresses, telephony and Android
 * IDs, their MD5 hashes, a user agent) and packs some of them into JSON for requests. Instance
 * methods read system services through the application context taken in the constructor. The
 * static helpers md5, fetchPublicIp, getLocalIp and getUserAgent need no instance. Many values
 * come from DeviceBuildInfo.Device, DeviceUtil and ChannelUtil, and the KEY_ constants name the
 * JSON fields that buildDeviceArray and getAppInfoJson write. Several lookups catch their failures
 * and fall back to an empty string, null or a partly filled result.
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jz.virtual.SpaceApp;

/**
 * 主要用于获取跟当前设备信息
 */
public class DeviceInfo {


    public static final String KEY_IMEI = "imei";
    public static final String KEY_IMEI_ORI = "imeiori";
    public static final String KEY_ANID = "anid";
    public static final String KEY_ANID_ORI = "anidori";

    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_OS = "os";
    public static final String KEY_NETWORK = "network";
    public static final String KEY_AID = "aid";
    public static final String KEY_IP = "ip";
    public static final String KEY_UA = "ua";
    public static final String KEY_DENSITY = "density";
    public static final String KEY_IMSI = "imsi";
    public static final String KEY_MAC_ORI = "macori";
    public static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    public static final String KEY_DEVICE_SIZE = "device_size";
    public static final String KEY_OS_VERSION = "os_version";
    public static final String KEY_OPERATOR = "operator";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_APP_VER = "appver";
    public static final String KEY_PKG_NAME = "pkname";


    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_KEYWORDS = "keywords";
    public static final String KEY_PAGE_INDEX = "page_index";
    public static final String KEY_PAGE_SIZE = "page_size";


    /**
     * buildDeviceArray sends APP_ID as the aid field and uses DEFAULT_PAGE_INDEX (0) for both
     * page_index and page_size.
     */
    public static final int APP_ID = 319;
    public static final String MD5_ALGORITHM = "MD5";
    public static final String EMPTY_STRING = "";
    public static final int DEFAULT_PAGE_INDEX = 0;

    private Context mContext;

    /**
     * Returns the MD5 digest as lowercase hex, two characters per byte, 32 characters in all. Null
     * or empty input, or a missing algorithm, gives "". The key is encoded with the platform
     * default charset.
     */
    public static String md5(String key) {
        String cacheKey;
        if (TextUtils.isEmpty(key)) {
            cacheKey = "";
        } else {
            try {
                MessageDigest mDigest = MessageDigest.getInstance(MD5_ALGORITHM);
                byte[] bytes = mDigest.digest(key.getBytes());
                cacheKey = "";
                for (byte b : bytes) {
                    // b & 0xFF turns a signed byte into 0..255, so -1 becomes ff rather than
                    // ffffffff; a one-digit result such as a is padded to 0a.
                    String temp = Integer.toHexString(b & 0xFF);
                    if (temp.length() == 1) {
                        temp = "0" + temp;
                    }
                    cacheKey += temp;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                cacheKey = "";
            }
        }
        return cacheKey;
    }

    /**
     * Every instance takes the application context from SpaceApp, and all instance lookups below
     * go through it.
     */
    public DeviceInfo() {
        mContext = SpaceApp.getApplication();
    }

    public static final int CARRIER_CMCC = 1;//中国移动
    private static final String USER_AGENT_FORMAT = "Mozilla/5.0 (Linux; Android %s; %s Build/MRA58N) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/46.0.2490.76 Mobile Safari/537.36";


    /**
     * Blocking network call; returns "" when the response is not HTTP 200, the page lacks the
     * marker, or an exception occurs.
     */
    public static String fetchPublicIp() {
        String ip = "";
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://1212.ip138.com/ic.asp");
            conn = (HttpURLConnection) url.openConnection();
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream input = conn.getInputStream();
                // The page is decoded as gb2312, and its lines are joined without separators
                // before the marker is searched.
                BufferedReader in = new BufferedReader(new InputStreamReader(input, "gb2312"));
                StringBuilder response = new StringBuilder();
                String line = "";
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                input.close();
                int startIndex = response.indexOf("：[");// 获取外网IP地址
                // If the marker is absent, indexOf returns -1 and substring throws
                // StringIndexOutOfBoundsException, which the catch below turns into "".
                String content = response.toString().substring(startIndex);
                // Skips the two marker characters and stops at the first ] after them, so a page
                // containing ：[abc] yields abc.
                ip = content.substring(2, content.indexOf("]"));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return ip;
    }

    public static final String LOCALHOST_IP = "127.0.0.1";
    public static String getLocalIp() {
        String localIp = null;
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress inetAddr = addresses.nextElement();
                    if (!(inetAddr instanceof Inet6Address) && !LOCALHOST_IP.equals(inetAddr.getHostAddress())) {
                        localIp = inetAddr.getHostAddress();
                        break;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return localIp;
    }

    public float getDensity() {
        return DeviceBuildInfo.Device.getDensity();
    }


    public String getEmpty() {
        return EMPTY_STRING;
    }


    /**
     * Builds a one-element array with the app id, the screen size from DeviceUtil, empty keywords
     * and both paging fields at 0. A failure while filling the object leaves the array empty and
     * is not reported.
     */
    public JSONArray buildDeviceArray() {
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_AID, APP_ID);
            jsonObject.put(KEY_WIDTH, DeviceUtil.getScreenWidth());
            jsonObject.put(KEY_HEIGHT, DeviceUtil.getScreenHeight());
            jsonObject.put(KEY_KEYWORDS, EMPTY_STRING);
            jsonObject.put(KEY_PAGE_INDEX, DEFAULT_PAGE_INDEX);
            jsonObject.put(KEY_PAGE_SIZE, DEFAULT_PAGE_INDEX);
            jsonArray.put(jsonObject);
        } catch (Exception e) {
        }
        return jsonArray;
    }

    /**
     * Holds the app version and package name; if a put fails, the object keeps only what was added
     * before the exception.
     */
    public JSONObject getAppInfoJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_APP_VER, DeviceBuildInfo.Device.getAppVersion());
            jsonObject.put(KEY_PKG_NAME, mContext.getPackageName());
        } catch (Exception e) {
            Logger.verbose("fanfansss", "ex1111" + e.toString());
        }
        return jsonObject;
    }

    /**
     * Maps the IMSI prefix to a carrier code. 46000 or 46002 gives CARRIER_CMCC (1), 46001 gives 2
     * and 46003 gives 3. A null IMSI or any other prefix also gives 2.
     */
    public int getCarrierType() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telephonyManager.getSubscriberId();
        System.out.println(imsi);
        if (imsi == null) {
            return 2;
        } else if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
            //中国移动
            return CARRIER_CMCC;
        } else if (imsi.startsWith("46001")) {
            //中国联通
            return 2;
        } else if (imsi.startsWith("46003")) {
            //中国电信
            return 3;
        }
        return 2;
    }

    /**
     * Joins pixel width and height with an asterisk, e.g. 1080*1920; each half queries the display
     * separately.
     */
    public String getScreenSize() {
        return getScreenWidth() + "*" + getScreenHeight();
    }

    /**
     * Each call fetches fresh DisplayMetrics from the default display; getScreenHeight does the
     * same for the height.
     */
    public int getScreenWidth() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }


    public int getScreenHeight() {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    public String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }


    /**
     * Returns "" only when a lookup throws; otherwise it returns whatever WifiInfo reports.
     */
    public String getMacAddress() {
        String macAddress = "";

        try {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            macAddress = wifiInfo.getMacAddress();
        } catch (Exception e) {

        }

        return macAddress;
    }

    public String getDeviceModel() {
        return DeviceBuildInfo.Device.getModel();
    }



    /**
     * Hashes the IMEI with md5, so a missing or empty IMEI gives "".
     */
    public String getImeiHash() {
        return md5(DeviceBuildInfo.Device.getImei(mContext));
    }

    public String getImei(){
        return DeviceBuildInfo.Device.getImei(mContext);
    }


  //android id
    public String getAndroidId() {
        // Uses SpaceApp's content resolver directly; mContext is the same application object, set
        // in the constructor.
        return Settings.Secure.getString(SpaceApp.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }




    /**
     * Hashes ANDROID_ID with md5; a null or empty id gives "".
     */
    public String getAndroidIdHash() {
        return md5(getAndroidId());
    }

    /**
     * Returns the channel string that ChannelUtil reads for the application.
     */
    public String getAnid() {
        return ChannelUtil.getChannel(SpaceApp.getApplication());
    }


    /**
     * Fills the OS version and device model into USER_AGENT_FORMAT; the rest of the string is
     * fixed.
     */
    public static String getUserAgent() {
        return String.format(USER_AGENT_FORMAT, DeviceBuildInfo.Device.getOsVersion(), DeviceBuildInfo.Device.getModel());
    }


    public String getAppVersion() {
        return DeviceBuildInfo.Device.getAppVersion();
    }
}
