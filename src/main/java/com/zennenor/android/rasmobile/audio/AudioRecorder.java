/*
 * Captures microphone PCM, in the format given to prepare, on a worker thread that start creates
 * and stop ends. The thread field is both the running flag and the loop's exit signal. The loop
 * runs while the field still points at the worker, and stop clears it and waits for the worker to
 * release the recorder.
 */
package com.zennenor.android.rasmobile.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.zennenor.android.redx.RAudioFormat;

/**
 * Records PCM audio from the microphone in the prepared format and hands each buffer to the
 * callback on a thread of its own, until stop or until the callback refuses the data.
 */
public class AudioRecorder {
    public interface Callback {
        boolean onAudioData(byte[] data, int size);
    }

    private RAudioFormat format = null;
    private Callback callback = null;
    /**
     * Volatile so the worker sees stop clear it without taking the lock.
     */
    private volatile Thread thread = null;

    public synchronized void prepare(RAudioFormat newFormat, Callback newCallback) {
        format = newFormat;
        callback = newCallback;
    }

    public synchronized RAudioFormat getFormat() {
        return format;
    }

    public boolean isRunning() {
        return thread != null;
    }

    @SuppressWarnings("MissingPermission")
    public synchronized void start() {
        // Does nothing while a worker is recorded, even one that ended because the callback
        // refused data; stop must be called first to clear it.
        if (thread != null || format == null || !format.isValid()) {
            return;
        }
        final int channelConfig = format.getChannels() == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        final int encoding = format.getBitsPerSample() == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        // The buffer is the platform minimum but at least 2048 bytes, and each read fills at most
        // that much.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(format.getSampleRate(), channelConfig, encoding), 2048);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, format.getSampleRate(),
                channelConfig, encoding, bufferSize);
        // The callback is captured here, so a prepare call during recording does not change where
        // the data goes.
        final Callback sink = callback;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                record.startRecording();
                while (thread == Thread.currentThread()) {
                    int read = record.read(buffer, 0, buffer.length);
                    // The same buffer is refilled on every read, so the callback must use the
                    // first size bytes before it returns; returning false ends recording.
                    if (read > 0 && sink != null && !sink.onAudioData(buffer, read)) {
                        break;
                    }
                }
                record.stop();
                record.release();
            }
        }, "AudioRecorder");
        thread.start();
    }

    public void stop() {
        Thread running;
        synchronized (this) {
            running = thread;
            thread = null;
        }
        // Joining is skipped on the worker itself, as when the callback calls stop, and elsewhere
        // it waits at most one second.
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
