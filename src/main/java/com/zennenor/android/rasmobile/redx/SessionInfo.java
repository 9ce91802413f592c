/*
 * Wraps a device's feature bit field; has tests a single Feature's bit, so 0x201 has AUDIO and
 * AUTHORITY_ALARM_OUT_CONTROL but not ALARM_OUT.
 */
package com.zennenor.android.rasmobile.redx;

/**
 * What a device offers this session and what the user may do there, as feature bits.
 */
public class SessionInfo {
    public enum Feature {
        AUDIO(0x1),
        ALARM_OUT(0x2),
        ALARM_OUT_BEEP(0x4),
        AUDIO_EXTRA_CHANNEL_IN(0x8),
        AUDIO_EXTRA_CHANNEL_OUT(0x10),
        AUTHORITY_AUDIO(0x100),
        AUTHORITY_ALARM_OUT_CONTROL(0x200),
        LIMITED(0x400);

        private final int bit;

        Feature(int bit) {
            this.bit = bit;
        }

        public int bit() {
            return bit;
        }
    }

    private final int features;

    public SessionInfo(int features) {
        this.features = features;
    }

    public boolean has(Feature feature) {
        // Any non-zero overlap counts, since each Feature is exactly one bit.
        return (features & feature.bit()) != 0;
    }

    public int getFeatures() {
        return features;
    }
}
