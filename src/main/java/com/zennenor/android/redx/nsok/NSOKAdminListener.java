/*
 * Callbacks for an NSOKAdmin session: the connection coming up and going down, and the replies to
 * the PIR status get and set requests.
 */
package com.zennenor.android.redx.nsok;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public interface NSOKAdminListener {

    @JNIimplement
    void onConnected();

    @JNIimplement
    void onDisconnected(int result);

    @JNIimplement
    void onReceiveGetPIRStatus(boolean isEnabled);

    @JNIimplement
    void onReceiveSetPIRStatusResult(int result);
}
