/*
 * Holds six parallel flag arrays sized to the channel count given to the constructor, all false at
 * first, plus a remote address that starts empty.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A device's status report, one entry per channel, and the address it sees the client at.
 */
@JNIimplement
public class RStatus {
    @JNIimplement
    public boolean[] bookmark;
    @JNIimplement
    public boolean[] motion;
    @JNIimplement
    public boolean[] recording;
    @JNIimplement
    public boolean[] audioIn;
    @JNIimplement
    public boolean[] audioOut;
    @JNIimplement
    public boolean[] audioConnected;
    @JNIimplement
    public String remoteAddress;

    public RStatus(int channelCount) {
        bookmark = new boolean[channelCount];
        motion = new boolean[channelCount];
        recording = new boolean[channelCount];
        audioIn = new boolean[channelCount];
        audioOut = new boolean[channelCount];
        audioConnected = new boolean[channelCount];
        remoteAddress = "";
    }

    public static boolean get(boolean[] flags, int channel) {
        // Checks null and bounds first, so motion for channel 4 on a four-channel status gives
        // false instead of throwing.
        return flags != null && channel >= 0 && channel < flags.length && flags[channel];
    }
}
