/*
 * Immutable PCM format that the native core builds through its constructor. isValid() accepts only
 * positive rates, mono or stereo, and 8- or 16-bit samples. equals and hashCode both use all three
 * fields, so formats can serve as map keys.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * PCM audio format of a device's audio stream.
 */
@JNIimplement
public class RAudioFormat {
    @JNIimplement
    private final int _sampleRate;
    @JNIimplement
    private final int _channels;
    @JNIimplement
    private final int _bitsPerSample;

    @JNIimplement
    public RAudioFormat(int sampleRate, int channels, int bitsPerSample) {
        _sampleRate = sampleRate;
        _channels = channels;
        _bitsPerSample = bitsPerSample;
    }

    public int getSampleRate() {
        return _sampleRate;
    }

    public int getChannels() {
        return _channels;
    }

    public int getBitsPerSample() {
        return _bitsPerSample;
    }

    public boolean isValid() {
        return _sampleRate > 0 && (_channels == 1 || _channels == 2)
                && (_bitsPerSample == 8 || _bitsPerSample == 16);
    }

    @Override
    public boolean equals(Object o) {
        // Instances of subclasses also pass this test.
        if (!(o instanceof RAudioFormat)) {
            return false;
        }
        RAudioFormat other = (RAudioFormat) o;
        return _sampleRate == other._sampleRate && _channels == other._channels
                && _bitsPerSample == other._bitsPerSample;
    }

    @Override
    public int hashCode() {
        // For 8000 Hz, 1 channel and 16 bits: (8000*31 + 1)*31 + 16 = 7688047.
        return (_sampleRate * 31 + _channels) * 31 + _bitsPerSample;
    }
}
