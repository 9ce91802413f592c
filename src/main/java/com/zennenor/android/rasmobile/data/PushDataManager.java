/*
 * Provides one process-wide instance that holds the preferences file named push once init has run.
 * Until then the preferences field is null.
 */
package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push events received from devices.
 */
public class PushDataManager {
    private SharedPreferences prefs = null;

    private static final class Holder {
        private static final PushDataManager instance = new PushDataManager();
    }

    public static PushDataManager getInstance() {
        return Holder.instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("push", Context.MODE_PRIVATE);
    }
}
