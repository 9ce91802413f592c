/*
 * Wraps a native admin session. The constructor creates the native object, and connect opens a
 * connection. setPIRStatus and getPIRStatus send requests over that connection, and disconnect
 * closes it. The replies and connection changes are declared on NSOKAdminListener, which is
 * registered through setListener.
 */
package com.zennenor.android.redx.nsok;

import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RNativeLoader;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class NSOKAdmin {
    static {
        RNativeLoader.load();
    }

    @JNIimplement
    private long _peer = 0;

    @JNIimplement
    private NSOKAdminListener _listener = null;

    @JNIimplement
    public NSOKAdmin() {
        _peer = this.create();
    }

    @JNIimplement
    private native long create();

    @JNIimplement
    private native void destroy(long peer);

    @JNIimplement
    private native boolean nativeRequestSetPIRStatus(boolean isEnabled);

    @JNIimplement
    private native boolean nativeRequestGetPIRStatus();

    @JNIimplement
    private native int nativeConnect(int connectionType, RString host, int port,
                                     RString id, RString password,
                                     boolean isSecured);

    @JNIimplement
    private native void nativeDisconnect();

    /**
     * Synchronized with the zero check, so an explicit call and the one from finalize never both
     * reach destroy.
     */
    public final synchronized void release() {
        if (_peer != 0) {
            this.destroy(_peer);
            _peer = 0;
        }
    }

    public void setListener(NSOKAdminListener listener) {
        _listener = listener;
    }

    public boolean setPIRStatus(boolean isEnabled) {
        return this.nativeRequestSetPIRStatus(isEnabled);
    }

    public int connect(int connectionType, String host, int port, String id, String password,
                       boolean isSecured) {
        // Each Java string is copied into a new RString before the native call. The native int
        // result is returned unchanged.
        RString host_rstring = new RString();
        RString id_rstring = new RString();
        RString password_rstring = new RString();

        host_rstring.set(host);
        id_rstring.set(id);
        password_rstring.set(password);

        return this.nativeConnect(connectionType, host_rstring, port, id_rstring, password_rstring,
                isSecured);
    }

    public void disconnect() {
        this.nativeDisconnect();
    }

    public boolean getPIRStatus() {
        return this.nativeRequestGetPIRStatus();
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
