/*
 * Keeps one static context set by init(); getContext() returns null until init runs, and a later
 * init replaces it.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;

/**
 * Holds the application context for code that has none of its own.
 */
public class ContextUtil {
    private static Context context = null;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static Context getContext() {
        return context;
    }
}
