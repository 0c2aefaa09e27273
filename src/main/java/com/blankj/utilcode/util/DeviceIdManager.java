package com.blankj.utilcode.util;

import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Project helper kept in this package: one id for this installation, made on first use and kept
 * in the app's preferences.
 */
public final class DeviceIdManager {

    private static final String PREFS_NAME = "DeviceId";
    private static final String KEY_DEVICE_ID = "deviceId";

    private static final DeviceIdManager INSTANCE = new DeviceIdManager();

    private String deviceId;

    private DeviceIdManager() {
    }

    public static DeviceIdManager get() {
        return INSTANCE;
    }

    /**
     * Loads the stored id, or makes and stores a new one.
     */
    public synchronized void init() {
        if (deviceId != null) {
            return;
        }
        SharedPreferences sp = Utils.getApp().getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            sp.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        deviceId = id;
    }

    public String getDeviceId() {
        if (deviceId == null) {
            init();
        }
        return deviceId;
    }
}
