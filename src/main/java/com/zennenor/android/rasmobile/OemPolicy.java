/*
 * Holds the audio playback policy, which is the same for every OEM: received device audio is
 * always played.
 */
package com.zennenor.android.rasmobile;

/**
 * Policies that hold for every OEM.
 */
public class OemPolicy {
    /**
     * Received device audio is played for every OEM.
     */
    public static boolean isAudioPlaybackAllowed() {
        return true;
    }
}
