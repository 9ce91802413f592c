/*
 * Wraps a native renderer. Screen and per-camera rectangles, the camera list, the capture size and
 * the PiP state are pushed to it first. Then draw, captureCamera and captureScreen act on that
 * state. Each public method forwards to one native method, and setCameraList, setCameraRect and
 * captureScreen add arguments of their own.
 */
package com.zennenor.android.redx.renderer;

import android.graphics.RectF;
import android.util.Log;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RNativeLoader;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RRenderer {
    private static final String TAG;

    static {
        // Loads the native library before TAG is set and before any constructor can call create().
        RNativeLoader.load();
        TAG = RRenderer.class.getSimpleName();
    }

    @JNIimplement
    private long _peer = 0;

    @JNIimplement
    private RRendererListener _listener = null;

    @JNIimplement
    public RRenderer() {
        _peer = this.create();
    }

    @JNIimplement
    private native long create();

    @JNIimplement
    private native void destroy(long peer);

    @JNIimplement
    private native void nativeReset();

    @JNIimplement
    private native void nativeSetCameraList(int cameraList[], int length);

    @JNIimplement
    private native void nativeSetScreenRect(RectF rect);

    @JNIimplement
    private native void nativeSetCameraRect(int cameraCH, RectF sRect, RectF dRect,
                                            RectF cRect);

    @JNIimplement
    private native void nativeSetCaptureImageSize(RSize size);

    @JNIimplement
    private native void nativeSetPiPEnable(boolean enable);

    @JNIimplement
    private native void nativeDraw(int cameraCH, boolean enable);

    @JNIimplement
    private native void nativeClearScreen();

    @JNIimplement
    private native void nativeDrawScreen();

    @JNIimplement
    private native void nativeCaptureCamera(int refCh);

    @JNIimplement
    private native void nativeCaptureScreen(RSize size, int cameraList);

    @JNIimplement
    private native void nativeSetDefogMode(int mode);

    @JNIimplement
    private native void nativeSetDefogStrength(byte strength);

    public void release() {
        this.destroy(_peer);
        _peer = 0;
    }

    public void captureCamera(int refCh) {
        this.nativeCaptureCamera(refCh);
    }

    public void setCameraRect(int cameraCH, RectF sRect, RectF dRect) {
        // The fourth rectangle is always a new, empty RectF. Only the source and destination
        // rectangles come from the caller.
        this.nativeSetCameraRect(cameraCH, sRect, dRect, new RectF());
    }

    public void draw(int cameraCH, boolean enable) {
        this.nativeDraw(cameraCH, enable);
    }

    public void setScreenRect(RectF rect) {
        this.nativeSetScreenRect(rect);

    }

    public void setCaptureImageSize(RSize size) {
        this.nativeSetCaptureImageSize(size);
    }

    public void setListener(RRendererListener listener) {
        this._listener = listener;
    }

    public void setPiPEnable(boolean enable) {
        this.nativeSetPiPEnable(enable);
    }

    public void setCameraList(int cameraList[]) {
        // The array length is sent along with the array. A null array throws NullPointerException
        // here, before the native call.
        this.nativeSetCameraList(cameraList, cameraList.length);
    }

    public void reset() {
        nativeReset();
    }

    public void captureScreen() {
        // Requests a capture with a 0 by 0 size and a camera list of 0, so the caller supplies
        // neither value.
        this.nativeCaptureScreen(new RSize(0, 0), 0);
    }

    @Override
    protected final void finalize() throws Throwable {
        // Logs at verbose level each time the collector finalizes a renderer, then releases it.
        // Exceptions from release are printed, and super.finalize still runs in the finally block.
        Log.v(TAG, "finalize");
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

}
