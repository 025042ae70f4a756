package com.syrivel.infrastructure.android.activity.permission;

/**
 * Told by PermissionManager when the device's location, notification or Bluetooth state changes.
 */
public interface PermissionCallbacks {

    void onLocationStatusChanged(boolean locationEnabled);

    void onNotificationStatusChanged(boolean notificationEnabled);

    void onBluetoothStatusChanged(int state);
}
