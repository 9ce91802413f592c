/*
 * Interface the native renderer calls by name, so method names and signatures must stay as
 * declared.
 */
package com.zennenor.android.redx.renderer;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Callbacks of the native renderer.
 */
@JNIimplement
public interface RRendererListener {
    @JNIimplement
    void onFrameRendered(int cameraCH, long timestampUs, int type, RSize size);

    @JNIimplement
    void onRenderResult(int result, int cameraCH);

    /**
     * Receives a captured frame as a pixel array together with its width and height.
     */
    @JNIimplement
    void onScreenCaptured(int[] pixels, int width, int height);
}
