/*
 * Reads the id from the device preferences and, if it is absent, stores a fresh random UUID
 * string. The method is synchronized, so two first callers cannot create different ids.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on first use and kept, so this installation always shows devices the same id.
 */
public class DeviceIdProvider {
    private static final String KEY_DEVICE_ID = "CLIENT_DEVICE_ID";

    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes to disk in the background, but later reads from these preferences
            // already return the new id.
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }
}
