/*
 * Reads screen metrics from a stored context on every call, so the values follow rotation. init()
 * must run first, or every getter throws NullPointerException.
 */
package com.zennenor.android.rasmobile.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels, its orientation and density, read from the context given to init.
 */
public class ScreenSize {
    private static Context context = null;

    public static void init(Context ctx) {
        context = ctx;
    }

    private static DisplayMetrics metrics() {
        return context.getResources().getDisplayMetrics();
    }

    public static int getWidth() {
        return metrics().widthPixels;
    }

    public static int getHeight() {
        return metrics().heightPixels;
    }

    public static boolean isPortrait() {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int dpToPx(int dp) {
        // At density 2.625, 16 dp gives round(42.0) = 42 pixels.
        return Math.round(dp * metrics().density);
    }
}
