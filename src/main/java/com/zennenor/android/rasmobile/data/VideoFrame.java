/*
 * Pairs a frame's camera token with its size as final values.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.RSize;

/**
 * A decoded frame's camera, by token, and its size.
 */
public class VideoFrame {
    public final int cameraId;
    public final RSize size;

    public VideoFrame(int cameraId, RSize size) {
        this.cameraId = cameraId;
        this.size = size;
    }
}
