/*
 * Returns each device id, Bluetooth address and MAC address exactly as passed in and ignores the
 * user id, so every virtual user sees the same values.
 */
package org.jz.virtual.delegate;

import com.lody.virtual.client.hook.delegate.PhoneInfoDelegate;

public class PassThroughPhoneInfoDelegate implements PhoneInfoDelegate {
    @Override
    public String getDeviceId(String deviceId, int userId) {
        return deviceId;
    }

    @Override
    public String getBluetoothAddress(String bluetoothAddress, int userId) {
        return bluetoothAddress;
    }

    @Override
    public String getMacAddress(String macAddress, int userId) {
        return macAddress;
    }
}
