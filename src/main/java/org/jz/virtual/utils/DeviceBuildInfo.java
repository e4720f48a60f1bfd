package org.jz.virtual.utils;

import org.jz.virtual.SpaceApp;

/**
 * Device facts under the names the statistics and device JSON use; each is answered by
 * utils.device.DeviceInfo, utils.DeviceInfo or ChannelUtil.
 */
public class DeviceBuildInfo {

    /**
     * An empty subclass lets the static methods of utils.device.DeviceInfo be called as Device.x,
     * so they do not clash with utils.DeviceInfo in this package.
     */
    public static class Device extends org.jz.virtual.utils.device.DeviceInfo {
    }

    public static String getIpAddress() {
        // This is utils.DeviceInfo from this package, not the device one.
        return DeviceInfo.getLocalIp();
    }

    public static String getImei() {
        return Device.getImei(SpaceApp.getApplication());
    }

    public static String getChannel() {
        return ChannelUtil.getChannel(SpaceApp.getApplication());
    }

    public static String getAppVersion() {
        return Device.getAppVersion();
    }
}
