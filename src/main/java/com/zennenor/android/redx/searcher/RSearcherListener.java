/*
 * Interface the native search session calls by name when it connects, when it disconnects with a
 * reason code, and when it plays a camera at a date and time.
 */
package com.zennenor.android.redx.searcher;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Callbacks of the native playback and search session.
 */
@JNIimplement
public interface RSearcherListener {
    @JNIimplement
    void onConnected(int cameraCount);

    @JNIimplement
    void onDisconnected(int reason);

    @JNIimplement
    void onPlayed(int camera, RDate date, RTime time);
}
