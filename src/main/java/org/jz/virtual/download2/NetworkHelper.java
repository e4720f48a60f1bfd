/*
 * One shared instance reads the active network from ConnectivityManager on every call. Nothing is
 * cached, so each answer follows the phone's current state.
 */
package org.jz.virtual.download2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the phone. getNetworkType answers NONE, WIFI or MOBILE (any other connected
 * network counts as mobile).
 */
public class NetworkHelper {

    public static final int NONE = 0;
    public static final int WIFI = 1;
    public static final int MOBILE = 2;

    private static NetworkHelper instance = new NetworkHelper();

    public static NetworkHelper getInstance() {
        return instance;
    }

    private NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts the same as no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public boolean isWifi(Context context) {
        return getNetworkType(context) == WIFI;
    }

    public int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is present but not connected counts as NONE.
        if (info == null || !info.isConnected()) {
            return NONE;
        }
        // A connected mobile or Ethernet network, for example, both give MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? WIFI : MOBILE;
    }
}
