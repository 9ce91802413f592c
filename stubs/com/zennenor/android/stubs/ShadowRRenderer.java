/*
 * Stand-in for the native renderer (a renderer, not rebuilt here): it counts what it is asked to
 * draw and calls its listener back as a renderer would, with frames of the capture size and a
 * captured screen of that size.
 */
package com.zennenor.android.stubs;

import android.graphics.RectF;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.renderer.RRenderer;
import com.zennenor.android.redx.renderer.RRendererListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(RRenderer.class)
public class ShadowRRenderer {
    public static volatile int draws = 0;

    @RealObject
    private RRenderer realObject;
    private RSize captureSize = new RSize(0, 0);
    private int[] cameraList = new int[0];

    private RRendererListener listener() {
        return ReflectionHelpers.getField(realObject, "_listener");
    }

    private static boolean zoomed(int camera) {
        for (Recorders.Recorder recorder : Recorders.all()) {
            if (recorder.zoomed.contains(camera)) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected long create() { return 1; }

    @Implementation
    protected void destroy(long peer) { }

    @Implementation
    protected void nativeReset() {
        cameraList = new int[0];
    }

    @Implementation
    protected void nativeSetCameraList(int[] list, int length) {
        cameraList = list.clone();
    }

    @Implementation
    protected void nativeSetScreenRect(RectF rect) { }

    @Implementation
    protected void nativeSetCaptureImageSize(RSize size) {
        captureSize = size;
    }

    @Implementation
    protected void nativeDraw(int cameraCH, boolean enable) {
        ++draws;
        RRendererListener listener = listener();
        if (listener != null) {
            listener.onFrameRendered(cameraCH, System.nanoTime() / 1000, zoomed(cameraCH) ? 1 : 0, captureSize);
        }
    }

    @Implementation
    protected void nativeCaptureScreen(RSize size, int cameraList) {
        RRendererListener listener = listener();
        if (listener == null) {
            return;
        }
        int width = captureSize.getWidth();
        int height = captureSize.getHeight();
        int[] pixels = width * height > 0 ? new int[width * height] : null;
        if (pixels != null) {
            java.util.Arrays.fill(pixels, 0xFF336699);
        }
        listener.onScreenCaptured(pixels, width, height);
    }
}
