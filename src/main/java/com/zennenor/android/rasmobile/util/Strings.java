/*
 * Resolves string resources through a context stored by init(), which must run before getString().
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;

public class Strings {
    private static Context context = null;

    public static void init(Context ctx) {
        context = ctx;
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }
}
