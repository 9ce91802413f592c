/*
 * Captures screen size class, density and OpenGL ES level once in init(), into static fields that
 * the getters then read. Before init runs they report a phone, medium density and no GL ES 2.
 */
package com.zennenor.android.rasmobile.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * What kind of device this is: its screen class, density and GL support.
 */
public class DeviceInfo {
    public static final class OsVersion {
        public static int sdkInt = Build.VERSION.SDK_INT;
    }

    private static boolean tablet = false;
    private static int densityDpi = DisplayMetrics.DENSITY_DEFAULT;
    private static int glEsVersion = 0;

    public static void init(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Large and xlarge layouts both count as tablets, because the size bits rise with screen
        // size.
        tablet = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        glEsVersion = am == null ? 0 : am.getDeviceConfigurationInfo().reqGlEsVersion;
    }

    public static boolean isTablet() {
        return tablet;
    }

    /**
     * Each bucket covers densities up to its constant, so 400 dpi lies above xhdpi (320) and gives
     * "xxhdpi".
     */
    public static String getDipDescription() {
        if (densityDpi <= DisplayMetrics.DENSITY_LOW) return "ldpi";
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (densityDpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public static boolean supportsOpenGlEs2() {
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 is 2.0.
        return glEsVersion >= 0x20000;
    }
}
