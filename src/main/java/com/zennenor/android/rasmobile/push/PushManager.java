/*
 * Gives one instance whose init registers with the push client from PushProvider, passing the
 * cached client device id and the OEM's id. It then logs whether registration succeeded.
 */
package com.zennenor.android.rasmobile.push;

import android.content.Context;
import android.util.Log;

import com.zennenor.android.rasmobile.OemType;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.redx.PushProvider;

/**
 * Registers this client with the native push client, under its device id and OEM.
 */
public class PushManager {
    private static final String TAG = PushManager.class.getSimpleName();

    private static final class Holder {
        private static final PushManager instance = new PushManager();
    }

    public static PushManager getInstance() {
        return Holder.instance;
    }

    public synchronized void init(Context context, OemType oemType) {
        // The device id is null while AppSettings has no context to create it from.
        boolean registered = PushProvider.getPush().register(AppSettings.getInstance().getClientDeviceId(), oemType.toREDOEMID());
        Log.i(TAG, "push registration " + (registered ? "done" : "failed"));
    }
}
