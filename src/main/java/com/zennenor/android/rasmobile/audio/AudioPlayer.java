/*
 * Streams PCM bytes to an AudioTrack built from the format set last; setFormat replaces any
 * running track and stop releases it. All methods share one lock, so a write never runs while the
 * track is being released.
 */
package com.zennenor.android.rasmobile.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.zennenor.android.redx.RAudioFormat;

/**
 * Plays the PCM audio received from a device. Data written before a format is set, or after stop,
 * is dropped.
 */
public class AudioPlayer {
    private AudioTrack track = null;
    private RAudioFormat format = null;

    public synchronized void setFormat(RAudioFormat newFormat) {
        // Releasing the old track first means a null or invalid format leaves the player stopped
        // and with no format.
        stop();
        if (newFormat == null || !newFormat.isValid()) {
            return;
        }
        int channelConfig = newFormat.getChannels() == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = newFormat.getBitsPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // The buffer is the platform minimum but at least 4096 bytes; if the minimum were 3528,
        // 4096 would be used.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(newFormat.getSampleRate(), channelConfig, encoding), 4096);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, newFormat.getSampleRate(), channelConfig, encoding,
                bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        format = newFormat;
    }

    public synchronized RAudioFormat getFormat() {
        return format;
    }

    public synchronized int write(byte[] data) {
        // With no track the data is dropped, and 0 is returned as the count written.
        return track == null ? 0 : track.write(data, 0, data.length);
    }

    public synchronized void stop() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
        format = null;
    }
}
