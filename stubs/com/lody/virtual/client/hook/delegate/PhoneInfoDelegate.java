// Stand-in for the virtual-app engine's PhoneInfoDelegate: lets an app rewrite device
// identifiers seen by the apps inside the engine. VirtualCore only stores the delegate here.
package com.lody.virtual.client.hook.delegate;

public interface PhoneInfoDelegate {

    String getDeviceId(String deviceId, int userId);

    String getBluetoothAddress(String bluetoothAddress, int userId);

    String getMacAddress(String macAddress, int userId);
}
