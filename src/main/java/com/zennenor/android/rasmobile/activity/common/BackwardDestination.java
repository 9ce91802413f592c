/*
 * Where Back leads, stored as an int extra; fromInt maps unknown values, for example 5, to the
 * site list.
 */
package com.zennenor.android.rasmobile.activity.common;

/**
 * Where Back leads from a screen that may be opened from outside the app.
 */
public enum BackwardDestination {
    SITE_LIST_ACTIVITY(0), ANDROID_LAUNCHER(1);

    private final int value;

    BackwardDestination(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static BackwardDestination fromInt(int value) {
        for (BackwardDestination destination : values()) {
            if (destination.value == value) {
                return destination;
            }
        }
        return SITE_LIST_ACTIVITY;
    }
}
