/*
 * Stand-in for the native client of the login server (a server, not rebuilt here): a login is
 * right when a recorder of Recorders has it as its auth value, and the answer lists the addresses
 * of the recorders with that login; a known id with another password is refused with code 1, an
 * unknown id with code 99.
 */
package com.zennenor.android.stubs;

import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.nsok.NSOKAuth;
import com.zennenor.android.redx.nsok.NSOKAuthListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(NSOKAuth.class)
public class ShadowNSOKAuth {
    @RealObject
    private NSOKAuth realObject;

    @Implementation
    protected long create() { return 1; }

    @Implementation
    protected void destroy(long peer) { }

    @Implementation
    protected boolean nativeAuthenticate(RString id, RString password) {
        List<RString> servers = new ArrayList<RString>();
        boolean knownId = false;
        for (Recorders.Recorder recorder : Recorders.all()) {
            String[] auth = recorder.get("auth", ":").split(":", 2);
            knownId |= auth[0].equals(id.toString());
            if (auth[0].equals(id.toString()) && auth.length == 2 && auth[1].equals(password.toString())) {
                RString server = new RString();
                server.set(recorder.get("address", ""));
                servers.add(server);
            }
        }
        int result = !servers.isEmpty() ? 0 : knownId ? 1 : 99;
        NSOKAuthListener listener = ReflectionHelpers.getField(realObject, "_listener");
        listener.onResult(result, servers.toArray(new RString[0]));
        return true;
    }
}
