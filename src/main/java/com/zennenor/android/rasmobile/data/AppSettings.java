/*
 * Gives one process-wide settings object. Once init has run it reads values from the settings
 * preferences, and it caches the client device id taken from DeviceIdProvider. Before init, the
 * getters return their defaults.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zennenor.android.rasmobile.util.ContextUtil;

/**
 * The user's settings, kept in shared preferences.
 */
public class AppSettings {
    public static final String PREFS_NAME = "settings";
    public static final String KEY_AUTO_LEAVE_MINUTES = "AUTO_LEAVE_MINUTES";
    public static final String KEY_CAMERA_SELECTION = "CAMERA_SELECTION";

    private SharedPreferences prefs = null;
    private String clientDeviceId = null;

    private static final class Holder {
        private static final AppSettings instance = new AppSettings();
    }

    public static AppSettings getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Fetches the id now, so later callers find it already cached.
        getClientDeviceId();
    }

    /**
     * The id this client gives devices, from DeviceIdProvider; it is read before init too.
     */
    public synchronized String getClientDeviceId() {
        // Stays null while ContextUtil has no context, and is tried again on each call until a
        // context is available.
        if (clientDeviceId == null && ContextUtil.getContext() != null) {
            clientDeviceId = DeviceIdProvider.getDeviceId(ContextUtil.getContext());
        }
        return clientDeviceId;
    }

    public int getAutoLeaveMinutes() {
        // Returns 0 before init and when no value has been stored.
        return prefs == null ? 0 : prefs.getInt(KEY_AUTO_LEAVE_MINUTES, 0);
    }

    public boolean isCameraSelectionEnabled() {
        // Returns true before init and when no value has been stored.
        return prefs == null || prefs.getBoolean(KEY_CAMERA_SELECTION, true);
    }
}
