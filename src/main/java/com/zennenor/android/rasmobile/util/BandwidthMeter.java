package com.zennenor.android.rasmobile.util;

import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;

/**
 * Measures the download speed of this app, in bytes per second, from the bytes it has received
 * since start.
 */
public class BandwidthMeter {
    private boolean running = false;
    private long startBytes = 0;
    private long startTime = 0;
    private float speed = 0;

    public synchronized void start() {
        startBytes = TrafficStats.getUidRxBytes(Process.myUid());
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
        long bytes = TrafficStats.getUidRxBytes(Process.myUid()) - startBytes;
        if (elapsed > 0 && bytes >= 0) {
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
