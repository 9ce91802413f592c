/*
 * Owns a native push client through the handle that create() returns, and the static block loads
 * the library before any native call. register() asks the native side to register a client device
 * id with an OEM id. release() frees the handle once.
 */
package com.zennenor.android.redx.push;

import com.zennenor.android.redx.RNativeLoader;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Java side of the native push client that registers this device for device events.
 */
@JNIimplement
public class RPush {
    static {
        RNativeLoader.load();
    }

    @JNIimplement
    private long _peer = 0;

    @JNIimplement
    public RPush() {
        _peer = this.create();
    }

    @JNIimplement
    private native long create();

    @JNIimplement
    private native void destroy(long peer);

    @JNIimplement
    private native boolean nativeRegister(String clientDeviceId, int oemId);

    public boolean register(String clientDeviceId, int oemId) {
        return this.nativeRegister(clientDeviceId, oemId);
    }

    public final synchronized void release() {
        if (_peer != 0) {
            this.destroy(_peer);
            // Zeroing the handle makes a second release do nothing.
            _peer = 0;
        }
    }
}
