/*
 * Built only through the three factories, which set the type and touch points. The screen size is
 * added afterwards with setScreenSize, and the native core reads every field by name.
 */
package com.zennenor.android.redx;

import android.graphics.PointF;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A zoom or pan gesture for the native core: scale between two touch points, release or lock,
 * measured on a screen of the given size.
 */
@JNIimplement
public class RMotionCommand {
    public static final int SCALE = 1;
    public static final int RELEASE = 2;
    public static final int LOCK = 3;

    @JNIimplement
    private final int _type;
    @JNIimplement
    private final PointF _pos1;
    @JNIimplement
    private final PointF _pos2;
    @JNIimplement
    private int _screenWidth = 0;
    /**
     * Width and height stay 0 until setScreenSize is called.
     */
    @JNIimplement
    private int _screenHeight = 0;

    private RMotionCommand(int type, PointF pos1, PointF pos2) {
        _type = type;
        _pos1 = pos1;
        _pos2 = pos2;
    }

    public static RMotionCommand createScale(PointF pos1, PointF pos2) {
        return new RMotionCommand(SCALE, pos1, pos2);
    }

    public static RMotionCommand createRelease() {
        // Release and lock carry no points, so both positions are null and only SCALE has
        // coordinates.
        return new RMotionCommand(RELEASE, null, null);
    }

    public static RMotionCommand createLock() {
        return new RMotionCommand(LOCK, null, null);
    }

    public void setScreenSize(int width, int height) {
        _screenWidth = width;
        _screenHeight = height;
    }

    public int getType() {
        return _type;
    }
}
