/*
 * Two integer codes, mount and satellite, kept in public fields for the native core; the
 * constructor stores them unchecked.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * How a fisheye camera's image is dewarped: the lens mount and the satellite view shown.
 */
@JNIimplement
public class RVideoDewarpInfo {
    @JNIimplement
    public int mount;
    @JNIimplement
    public int satellite;

    public RVideoDewarpInfo(int mount, int satellite) {
        this.mount = mount;
        this.satellite = satellite;
    }
}
