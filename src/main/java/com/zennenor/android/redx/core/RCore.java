/*
 * Wraps one native core object behind a process-wide singleton. The static block loads the native
 * library, and getInstance builds the only RCore, whose constructor stores the handle from
 * create() in _peer. Nearly every public method is a one-line pass-through to a native method, so
 * settings such as image format, size, character set and buffer sizes live on the native side and
 * the getters read them back from there. The first getInstance call also installs an RCompat
 * delegate that sends unknown push event codes back into this singleton. setDvrnsServer has an
 * effect only after startupFenClientManager has run.
 */
package com.zennenor.android.redx.core;

import com.zennenor.android.redx.RCharSet;
import com.zennenor.android.redx.RCompat;
import com.zennenor.android.redx.RNativeLoader;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RCore {
    private static final String TAG = RCore.class.getSimpleName();
    /**
     * Set by the first getInstance call and never cleared in this class, not even by release.
     */
    private static RCore instance = null;

    static {
        // Runs before any instance exists, so the native methods are bound before the constructor
        // calls create().
        RNativeLoader.load();
    }

    @JNIimplement
    private long _peer = 0;
    /**
     * Only isFenClientManagerStarted takes this lock. The startup and cleanup calls run without
     * it.
     */
    private final Object lock = new Object();

    /**
     * Synchronized so two threads cannot both see null and build two instances. The delegate is
     * registered inside the null check, so it is installed only once. It fetches the singleton
     * through getInstance on each call instead of keeping a reference to the new object.
     */
    public static synchronized RCore getInstance() {
        if (instance == null) {
            instance = new RCore();
            RCompat.setEventCompatDelegate(new RCompat.Delegate() {
                @Override
                public int getEventFromUnknownPushEvent(int unknownEvent) {
                    return RCore.getInstance().getEventFromUnknownPushEvent(unknownEvent);
                }
            });
        }
        return instance;
    }

    @JNIimplement
    private RCore() {
        _peer = this.create();
    }

    @JNIimplement
    private native long create();

    @JNIimplement
    private native void destroy(long peer);

    @JNIimplement
    private native void nativeSetImageFormat(int imageFormat);

    @JNIimplement
    private native void nativeSetImageSize(int width, int height);

    @JNIimplement
    private native void nativeSetDefaultCharSet(int index);

    @JNIimplement
    private native void nativeSetClientDeviceId(String deviceId);

    @JNIimplement
    private native void nativeSetDvrnsServer(String address, int port);

    @JNIimplement
    private native void nativeSetLowNetwork(boolean isSlow);

    @JNIimplement
    private native int nativeGetEventFromUnknownPushEvent(int unknownEvent);

    @JNIimplement
    private native int nativeGetLocalNatType(String address);

    @JNIimplement
    private native void nativeSetDewarpingEnable(boolean enable);

    @JNIimplement
    private native RSize nativeGetImageSize();

    @JNIimplement
    private native void nativeSetOEM(int model);

    @JNIimplement
    private native int nativeGetImageFormat();

    @JNIimplement
    private native void nativeSetDecodedBufferSize(int size);

    @JNIimplement
    private native void nativeStartupFenClientManager();

    @JNIimplement
    private native void nativeSetDecodedBufferPoolSize(int size);

    @JNIimplement
    private native void nativeCleanupFenClientManager();

    @JNIimplement
    private native boolean nativeIsFenClientManagerStarted();

    @JNIimplement
    private native void nativeSetUseHW(boolean useHW, int gpuEngine, int numberOfEngines);

    @JNIimplement
    private native int nativeGetNatType();

    @JNIimplement
    private native String nativeDvrnsServerAddress();

    @JNIimplement
    private native int nativeDvrnsServerPort();

    @JNIimplement
    private native int nativeGetLastConnectionType();

    @JNIimplement
    private native int nativeSetDefaultCharSetByRegion(String country, String language);

    @JNIimplement
    private native String nativeGetClientDeviceId();

    /**
     * Synchronized and guarded by the zero check, so repeated calls, including the one from
     * finalize, destroy the native object only once.
     */
    public final synchronized void release() {
        if (_peer != 0) {
            this.destroy(_peer);
            _peer = 0;
        }
    }

    public void setImageFormat(int imageFormat) {
        this.nativeSetImageFormat(imageFormat);
    }

    /**
     * Sends width and height as two ints. A null argument throws NullPointerException before the
     * native call.
     */
    public void setImageSize(RSize rSize) {
        this.nativeSetImageSize(rSize.getWidth(), rSize.getHeight());
    }


    /**
     * The native side receives the index from toIndex, not the RCharSet object.
     */
    public void setDefaultCharSet(RCharSet charSet) {
        this.nativeSetDefaultCharSet(charSet.toIndex());
    }

    public void setClientDeviceId(String deviceId) {
        nativeSetClientDeviceId(deviceId);
    }

    /**
     * Drops the request without error when the manager is not running, so callers must call
     * startupFenClientManager first. The check and the native set are two separate calls, not one
     * atomic step.
     */
    public void setDvrnsServer(String address, int port) {
        if (isFenClientManagerStarted())
            this.nativeSetDvrnsServer(address, port);
    }

    public void setLowNetwork(boolean isSlow) {
        this.nativeSetLowNetwork(isSlow);
    }


    public int getEventFromUnknownPushEvent(int unknownEvent) {
        return nativeGetEventFromUnknownPushEvent(unknownEvent);
    }

    public int getLocalNatType(String localIP) {
        return nativeGetLocalNatType(localIP);
    }

    public void setDewarpingEnable(boolean enable) {
        nativeSetDewarpingEnable(enable);
    }

    public RSize getImageSize() {
        return this.nativeGetImageSize();
    }

    public void setOEM(int productModel) {
        nativeSetOEM(productModel);
    }

    public int getImageFormat() {
        return this.nativeGetImageFormat();
    }

    public void setDecodedBufferSize(int bufferSize) {
        this.nativeSetDecodedBufferSize(bufferSize);
    }

    public void startupFenClientManager() {
        this.nativeStartupFenClientManager();
    }

    public void setDecodedBufferPoolSize(int poolSize) {
        this.nativeSetDecodedBufferPoolSize(poolSize);
    }

    public void cleanupFenClientManager() {
        this.nativeCleanupFenClientManager();
    }

    public boolean isFenClientManagerStarted() {
        synchronized (lock) {
            return this.nativeIsFenClientManagerStarted();
        }
    }

    public int getNatType() {
        return this.nativeGetNatType();
    }

    public int getLastConnectionType() {
        return this.nativeGetLastConnectionType();
    }

    @Override
    protected final void finalize() throws Throwable {
        // Any exception from release is printed and swallowed, and super.finalize still runs in
        // the finally block.
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }
}
