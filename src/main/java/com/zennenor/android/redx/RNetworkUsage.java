/*
 * Starts at 0 and has no Java setter; getTotalBytes returns what the native core last wrote.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Filled by the native core with the bytes a session has received.
 */
@JNIimplement
public class RNetworkUsage {
    @JNIimplement
    private long _totalBytes = 0;

    public long getTotalBytes() {
        return _totalBytes;
    }
}
