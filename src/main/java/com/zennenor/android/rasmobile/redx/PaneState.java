/*
 * Three pane states, each carrying a fixed numeric code for callers that need an int.
 */
package com.zennenor.android.rasmobile.redx;

/**
 * Whether a pane has a camera of a connected session behind it.
 */
public enum PaneState {
    NONE(0), ACTIVE(1), INACTIVE(2);

    private final int value;

    PaneState(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
