/*
 * Immutable width and height that the native side builds through the annotated constructor, for
 * example for the size passed to onFrameRendered.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RSize {
    @JNIimplement
    private int _width;
    @JNIimplement
    private int _height;

    @JNIimplement
    public RSize(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }
}
