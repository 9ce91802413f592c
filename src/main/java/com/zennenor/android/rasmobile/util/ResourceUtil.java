/*
 * Keeps the resources of the context passed to init() in a static field; getResources() returns
 * null until init runs.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Holds the application's resources for code that has no context of its own.
 */
public class ResourceUtil {
    private static Resources resources = null;

    public static void init(Context context) {
        resources = context.getResources();
    }

    public static Resources getResources() {
        return resources;
    }
}
