/*
 * Guards System.loadLibrary with a synchronized flag, so concurrent first uses load the library
 * once. If loading throws, the flag stays false and the next call retries.
 */
package com.zennenor.android.redx;

/**
 * Loads the native core library once per process.
 */
public final class RNativeLoader {
    private static boolean loaded = false;

    private RNativeLoader() {
    }

    public static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("redx");
            loaded = true;
        }
    }
}
