/*
 * Declares the callbacks a live session uses to report back to Java: link setup and loss, status,
 * events, per-channel video frames, audio format and data, channel names, dewarp data and stream
 * start and stop. Each per-channel callback takes the channel as its first argument. The
 * JNIimplement marks tie these signatures to native code, so a change to a name or parameter list
 * must be matched on that side.
 */
package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Callbacks of the native live session, by the device's channel numbers.
 */
@JNIimplement
public interface RWatcherListener {
    /**
     * Delivers the camera count, a feature value and the names, PTZ capability and alarm-output
     * arrays together, once per connection.
     */
    @JNIimplement
    void onConnected(int cameraCount, int features, String[] names, int[] ptzCapabilities, int[] alarmOutputs);

    @JNIimplement
    void onDisconnected(int reason, RDisconnectInfo info);

    @JNIimplement
    void onStatusReceived(RStatus status);

    @JNIimplement
    void onEventReceived(int channel, RString eventType, RDateTime dateTime, long duration, RSize resolution, RSize streamingSize);

    @JNIimplement
    void onVideoFrame(int channel, RSize size);

    @JNIimplement
    void onAudioFormatChanged(int channel, RAudioFormat format);

    @JNIimplement
    void onAudioOutputChanged(int channel, RAudioFormat format);

    @JNIimplement
    void onAudioReceived(int channel, byte[] data);

    @JNIimplement
    void onNamesReceived(int channel, String[] names);

    @JNIimplement
    void onDewarpInfo(int channel, RVideoDewarpInfo info);

    @JNIimplement
    void onStreamStarted(int channel);

    @JNIimplement
    void onStreamStopped(int channel, int result);
}
