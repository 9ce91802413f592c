/*
 * Stand-in for the native renderer (a renderer, not rebuilt here): it keeps where it is told to
 * draw each camera and calls its listener back as a renderer would, with frames of the capture
 * size, zoomed while the camera's recorder zooms its channel, and a captured screen of that size.
 */
package com.zennenor.android.stubs;

import android.graphics.RectF;

import com.zennenor.android.rasmobile.redx.BaseSession;
import com.zennenor.android.rasmobile.redx.SessionManager;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.renderer.RRenderer;
import com.zennenor.android.redx.renderer.RRendererListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

@Implements(RRenderer.class)
public class ShadowRRenderer {
    /**
     * Where the renderers were last told to draw each camera, by camera.
     */
    public static final Map<Integer, RectF> cameraRects = Collections.synchronizedMap(new TreeMap<Integer, RectF>());

    @RealObject
    private RRenderer realObject;
    private RSize captureSize = new RSize(0, 0);
    private int[] cameraList = new int[0];

    private RRendererListener listener() {
        return ReflectionHelpers.getField(realObject, "_listener");
    }

    /**
     * The camera is the app's token: the channel of a session that the core maps it to.
     */
    private static boolean zoomed(int camera) {
        BaseSession session = SessionManager.getInstance().getSessionByToken(camera);
        if (session == null) {
            return false;
        }
        ShadowRWatcher watcher = Shadow.extract(ReflectionHelpers.getField(session, "watcher"));
        return watcher.isZoomed(SessionManager.getInstance().toChannelIndex(camera));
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
    protected void nativeSetCameraRect(int cameraCH, RectF sRect, RectF dRect, RectF cRect) {
        cameraRects.put(cameraCH, new RectF(dRect));
    }

    @Implementation
    protected void nativeSetCaptureImageSize(RSize size) {
        captureSize = size;
    }

    @Implementation
    protected void nativeDraw(int cameraCH, boolean enable) {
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
