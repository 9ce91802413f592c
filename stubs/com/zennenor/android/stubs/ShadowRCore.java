/*
 * Stand-in for the native core's global settings: it keeps what the app sets, so that a run can
 * see it, and answers from it.
 */
package com.zennenor.android.stubs;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.core.RCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each setting lives in static fields shared by every instance, and nothing here resets them, so a
 * value one RCore sets stays visible to the next; both NAT types are fixed at 0, the last
 * connection type is 1 unless a run changes its field, and unknown push events come back
 * unchanged.
 */
@Implements(RCore.class)
public class ShadowRCore {
    public static volatile int charSet = -1;
    public static volatile String clientDeviceId = null;
    public static volatile int oem = -1;
    public static volatile int imageFormat = 0;
    public static volatile RSize imageSize = null;
    public static volatile int bufferPoolSize = 0;
    public static volatile int bufferSize = 0;
    public static volatile boolean dewarping = false;
    public static volatile boolean fenStarted = false;
    public static volatile int lastConnectionType = 1;

    @Implementation
    protected long create() { return 1; }

    @Implementation
    protected void destroy(long peer) { }

    @Implementation
    protected void nativeSetImageFormat(int format) { imageFormat = format; }

    @Implementation
    protected void nativeSetImageSize(int width, int height) { imageSize = new RSize(width, height); }

    @Implementation
    protected RSize nativeGetImageSize() { return imageSize; }

    @Implementation
    protected int nativeGetImageFormat() { return imageFormat; }

    @Implementation
    protected void nativeSetDefaultCharSet(int index) { charSet = index; }

    @Implementation
    protected void nativeSetClientDeviceId(String deviceId) { clientDeviceId = deviceId; }

    @Implementation
    protected String nativeGetClientDeviceId() { return clientDeviceId; }

    @Implementation
    protected void nativeSetOEM(int model) { oem = model; }

    @Implementation
    protected void nativeSetDewarpingEnable(boolean enable) { dewarping = enable; }

    @Implementation
    protected void nativeSetDecodedBufferSize(int size) { bufferSize = size; }

    @Implementation
    protected void nativeSetDecodedBufferPoolSize(int size) { bufferPoolSize = size; }

    @Implementation
    protected void nativeStartupFenClientManager() { fenStarted = true; }

    @Implementation
    protected void nativeCleanupFenClientManager() { fenStarted = false; }

    @Implementation
    protected boolean nativeIsFenClientManagerStarted() { return fenStarted; }

    @Implementation
    protected int nativeGetLastConnectionType() { return lastConnectionType; }

    @Implementation
    protected int nativeGetNatType() { return 0; }

    @Implementation
    protected int nativeGetLocalNatType(String address) { return 0; }

    @Implementation
    protected int nativeGetEventFromUnknownPushEvent(int unknownEvent) { return unknownEvent; }
}
