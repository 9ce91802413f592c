/*
 * Stand-in for the native admin session with a recorder (a device, which cannot be had here): it
 * answers PIR requests from the recorder of Recorders and keeps the PIR state it is set to.
 */
package com.zennenor.android.stubs;

import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.nsok.NSOKAdmin;
import com.zennenor.android.redx.nsok.NSOKAdminListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Binds to a recorder only once Recorders.check accepts the admin port and login; before that and
 * after a disconnect, both PIR requests return false without calling the listener, which is read
 * by reflection from the real object's _listener field.
 */
@Implements(NSOKAdmin.class)
public class ShadowNSOKAdmin {
    @RealObject
    private NSOKAdmin realObject;
    private Recorders.Recorder recorder = null;

    private NSOKAdminListener listener() {
        return ReflectionHelpers.getField(realObject, "_listener");
    }

    @Implementation
    protected long create() { return 1; }

    @Implementation
    protected void destroy(long peer) { }

    @Implementation
    protected int nativeConnect(int connectionType, RString host, int port, RString id, RString password, boolean isSecured) {
        int login = Recorders.check(host.toString(), "adminPort", port, id.toString(), password.toString());
        if (login != 0) {
            return login;
        }
        recorder = Recorders.find(host.toString());
        listener().onConnected();
        return 0;
    }

    @Implementation
    protected void nativeDisconnect() {
        if (recorder != null) {
            recorder = null;
            listener().onDisconnected(0);
        }
    }

    @Implementation
    protected boolean nativeRequestGetPIRStatus() {
        if (recorder == null) {
            return false;
        }
        listener().onReceiveGetPIRStatus(recorder.pir);
        return true;
    }

    @Implementation
    protected boolean nativeRequestSetPIRStatus(boolean isEnabled) {
        if (recorder == null) {
            return false;
        }
        recorder.pir = isEnabled;
        listener().onReceiveSetPIRStatusResult(0);
        return true;
    }
}
