/*
 * Reports download speed as the bytes received since start() over the milliseconds elapsed since
 * then. start() takes a baseline of bytes and clock, update() recomputes the speed, and stop()
 * freezes the last value. All methods are synchronized, so a polling thread and a reader can share
 * one meter.
 */
package com.zennenor.android.rasmobile.util;

import android.os.SystemClock;

import com.zennenor.android.rasmobile.redx.SessionManager;
import com.zennenor.android.redx.RNetworkUsage;

/**
 * Measures the download speed of the sessions, in bytes per second, from the bytes they report
 * received since start.
 */
public class BandwidthMeter {
    private final RNetworkUsage usage = new RNetworkUsage();
    private boolean running = false;
    private long startBytes = 0;
    private long startTime = 0;
    private float speed = 0;

    private long receivedBytes() {
        return SessionManager.getInstance().applyNetworkUsage(usage) ? usage.getTotalBytes() : 0L;
    }

    public synchronized void start() {
        startBytes = receivedBytes();
        startTime = SystemClock.elapsedRealtime();
        speed = 0;
        running = true;
    }

    public synchronized void stop() {
        running = false;
    }

    public synchronized void update() {
        if (!running) {
            return;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        long bytes = receivedBytes() - startBytes;
        if (elapsed > 0 && bytes >= 0) {
            // 500000 bytes over 2000 ms gives 250000 bytes per second; a zero interval or a count
            // below the baseline keeps the old speed.
            speed = bytes * 1000f / elapsed;
        }
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized float getSpeed() {
        return speed;
    }
}
