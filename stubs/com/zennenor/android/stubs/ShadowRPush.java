/*
 * Stand-in for the native push client (a push service, not rebuilt here): it keeps the
 * registration it is given.
 */
package com.zennenor.android.stubs;

import com.zennenor.android.redx.push.RPush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RPush.class)
public class ShadowRPush {
    public static volatile String registeredId = null;
    public static volatile int registeredOem = -1;

    @Implementation
    protected long create() { return 1; }

    @Implementation
    protected void destroy(long peer) { }

    @Implementation
    protected boolean nativeRegister(String clientDeviceId, int oemId) {
        if (clientDeviceId == null || clientDeviceId.isEmpty()) {
            return false;
        }
        registeredId = clientDeviceId;
        registeredOem = oemId;
        return true;
    }
}
