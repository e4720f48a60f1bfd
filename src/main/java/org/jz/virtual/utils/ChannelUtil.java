/*
 * Reads the FS_CHANNEL and FS_REQUEST_TYPE entries from the application's manifest meta-data. When
 * an entry is absent or cannot be read, it falls back to "normal" and "0".
 */
package org.jz.virtual.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.jz.virtual.SpaceApp;

/**
 * 读取清单 meta-data 中的渠道与请求类型
 */
public class ChannelUtil {
    private static final String CHANNEL_KEY = "FS_CHANNEL";
    private static final String REQUEST_TYPE_KEY = "FS_REQUEST_TYPE";
    private static final String TAG = "ChannelUtil";
    private static final String DEFAULT_CHANNEL = "normal";
    private static final String DEFAULT_REQUEST_TYPE = "0";

    public static String getChannel(Context context) {
        String channel = readMetaData(context, CHANNEL_KEY);
        if (channel != null) {
            Logger.verbose(TAG, "ChannelUtil code = " + channel);
        } else {
            channel = DEFAULT_CHANNEL;
        }
        return channel;
    }

    /**
     * Returns the value through toString, so a numeric entry such as 1 comes back as "1". Any
     * exception, including the one from a null metaData bundle, gives null.
     */
    private static String readMetaData(Context context, String key) {

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            if (null != ai) {
                Bundle bundle = ai.metaData;
                Object value = bundle.get(key);
                if (value != null) {
                    return value.toString();
                }
            }
        }catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * True when the request type is "0", which includes the case where FS_REQUEST_TYPE is missing.
     */
    public static boolean isRequestTypeDefault(){
        return DEFAULT_REQUEST_TYPE.equals(getRequestType(SpaceApp.getApplication()));
    }

    public static String getRequestType(Context context) {
        String requestType = readMetaData(context, REQUEST_TYPE_KEY);
        if (requestType != null) {
            Logger.verbose(TAG,"REQUEST_TYPE 1: " + requestType);
        } else {
            Logger.verbose(TAG,"REQUEST_TYPE 2: " + DEFAULT_REQUEST_TYPE);
            requestType = DEFAULT_REQUEST_TYPE;
        }
        return requestType;
    }
}
