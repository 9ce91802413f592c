/*
 * Wraps a native authentication object. The constructor creates it, authenticate sends an id and
 * password to it, and release or finalize destroys it once. NSOKAuthListener is the callback type
 * that setListener registers.
 */
package com.zennenor.android.redx.nsok;

import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RNativeLoader;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class NSOKAuth {
    static {
        RNativeLoader.load();
    }

    @JNIimplement
    private long _peer = 0;

    @JNIimplement
    private NSOKAuthListener _listener = null;

    @JNIimplement
    public NSOKAuth() {
        _peer = this.create();
    }

    @JNIimplement
    private native long create();

    @JNIimplement
    private native void destroy(long peer);

    @JNIimplement
    private native boolean nativeAuthenticate(RString id, RString password);

    /**
     * Synchronized, so a concurrent release and finalize cannot both pass the zero check.
     */
    public final synchronized void release() {
        if (_peer != 0) {
            this.destroy(_peer);
            _peer = 0;
        }
    }

    public void setListener(NSOKAuthListener listener) {
        _listener = listener;
    }

    /**
     * Each string is wrapped in an RString; the result comes to the listener.
     */
    public boolean authenticate(String id, String password) {
        RString id_rstring = new RString();
        RString password_rstring = new RString();
        id_rstring.set(id);
        password_rstring.set(password);
        return this.nativeAuthenticate(id_rstring, password_rstring);
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }
}
