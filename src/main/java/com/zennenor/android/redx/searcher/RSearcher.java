/*
 * Wraps a native searcher session. connect opens the session with a host and credentials. After
 * that, queries (requestTimeList, queryEvent), seeking (moveTo, moveToHour, moveToEvent, first,
 * last, next, previous) and playback controls (play, stop, setSpeed, rewind, fastforward) act on
 * it. Their results are declared on RSearcherListener. The public methods forward to native
 * methods and keep no Java state apart from _peer and _listener. release closes an open or pending
 * session before destroying the native object, and finalize calls release.
 */
package com.zennenor.android.redx.searcher;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.REventQueryCondition;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNativeLoader;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RSearcher {
    private static final String TAG;

    static {
        // The library loads before TAG is assigned and before any constructor calls create().
        RNativeLoader.load();
        TAG = RSearcher.class.getSimpleName();
    }

    @JNIimplement
    private long _peer = 0;

    @JNIimplement
    private RSearcherListener _listener = null;

    @JNIimplement
    public RSearcher() {
        _peer = this.create();
    }

    @Override
    protected final void finalize() throws Throwable {
        try {
            // Calls release, so a searcher that is collected while still connected is disconnected
            // first. Any exception is printed, and super.finalize still runs.
            release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }

    @JNIimplement
    private native long create();

    @JNIimplement
    private native void destroy(long peer);

    @JNIimplement
    private native int nativeConnect(int connectionType, RString host, int port, RString id, RString password, boolean secured, boolean isDualStream);

    @JNIimplement
    private native void nativeDisconnect();

    @JNIimplement
    private native int nativeCameraCount();

    @JNIimplement
    private native void nativePlay();

    @JNIimplement
    private native void nativeRequestTimeList(RDate date);

    @JNIimplement
    private native void nativeMoveTo(RTime time);

    @JNIimplement
    private native void nativeSetSpeed(int speedIndex);

    @JNIimplement
    private native void nativeStop();

    @JNIimplement
    private native void nativeRequestDateList();

    @JNIimplement
    private native void nativeQueryEvent(REventQueryCondition condition);

    @JNIimplement
    private native void nativeSetPlayDualStream(boolean dual);

    @JNIimplement
    private native boolean nativeSetMotionCommand(int referenceCamera, RMotionCommand command);

    @JNIimplement
    private native boolean nativeGetNetworkUsage(RNetworkUsage usage);

    @JNIimplement
    private native boolean nativeResetNetworkUsage();

    @JNIimplement
    private native void nativeSetCameraList(boolean[] cameraList);

    @JNIimplement
    private native boolean nativeMovePTZ(int cameraIndex, int panSpeed, int tiltSpeed);

    @JNIimplement
    private native void nativeMoveToEvent(int eventIndex);

    @JNIimplement
    private native void nativeRewind(int speed);

    @JNIimplement
    private native boolean[] nativeGetCameraList();

    @JNIimplement
    private native void nativeFastforward(int speed);

    @JNIimplement
    private native void nativeMoveToHour(RTime time);

    @JNIimplement
    private native boolean nativeIsConnecting();

    @JNIimplement
    private native void nativeMoveToLast();

    @JNIimplement
    private native boolean nativeUsePTZ(int cameraIndex, int panSpeed, int tiltSpeed);

    @JNIimplement
    private native boolean nativeIsConnected();

    @JNIimplement
    private native void nativeMoveToNext();

    @JNIimplement
    private native boolean nativeIsSupport(int supportToNsok);

    @JNIimplement
    private native void nativeMoveToPrevious();

    @JNIimplement
    private native void nativeMoveToFirst();

    @JNIimplement
    private native boolean nativeGetCameraNetworkUsage(RNetworkUsage networkUsage, int cameraIndex);

    @JNIimplement
    private native void nativeSetDropFrameRate(int frameRate);

    @JNIimplement
    private native void nativeRequestMinuteList(RDateTime time);

    @JNIimplement
    private native boolean nativeIsHdr1600();

    @JNIimplement
    private native int nativeProductModel();

    @JNIimplement
    private native int[] nativeGetSupportEvents();

    @JNIimplement
    private native int nativeGetDropFrameRate();

    public final synchronized void release() {
        // Synchronized and zero-checked, so it acts once. It disconnects if either isConnected or
        // isConnecting is true, so a session that is still being set up is also closed before
        // destroy gets the handle.
        if (_peer != 0) {
            if (this.isConnected() || this.isConnecting()) {
                this.disconnect();
            }
            this.destroy(_peer);
            _peer = 0;
        }
    }

    public int connect(int connectionType, String host, int port, String id, String password,
                       boolean secured, boolean isDualStream) {
        // Copies host, id and password into new RString objects. secured and isDualStream pass
        // through as given, and the native int result is returned unchanged.
        RString host_rstring = new RString();
        RString id_rstring = new RString();
        RString password_rstring = new RString();

        host_rstring.set(host);
        id_rstring.set(id);
        password_rstring.set(password);

        return this.nativeConnect(connectionType, host_rstring, port, id_rstring, password_rstring, secured, isDualStream);
    }

    public void disconnect() {
        this.nativeDisconnect();
    }

    public int cameraCount() {
        return this.nativeCameraCount();
    }

    public void play() {
        this.nativePlay();
    }

    public void requestTimeList(RDate date) {
        this.nativeRequestTimeList(date);
    }

    public void moveTo(RTime time) {
        this.nativeMoveTo(time);
    }

    public void setSpeed(int speedIndex) {
        nativeSetSpeed(speedIndex);
    }

    public void stop() {
        this.nativeStop();
    }

    public void setListener(RSearcherListener listener) {
        this._listener = listener;
    }

    public void queryEvent(REventQueryCondition condition) {
        nativeQueryEvent(condition);
    }

    public void setPlayDualStream(boolean dual) {
        this.nativeSetPlayDualStream(dual);
    }

    public boolean setMotionCommand(int referenceCamera, RMotionCommand command) {
        return this.nativeSetMotionCommand(referenceCamera, command);
    }

    public boolean getNetworkUsage(RNetworkUsage usage) {
        return this.nativeGetNetworkUsage(usage);
    }

    public void setCameraList(boolean cameraList[]) {
        // One flag per entry. The array goes to native code as is, with no length or null check in
        // Java.
        this.nativeSetCameraList(cameraList);
    }

    public boolean movePTZ(int cameraIndex, int panSpeed, int tiltSpeed) {
        return this.nativeMovePTZ(cameraIndex, panSpeed, tiltSpeed);
    }

    public void moveToEvent(int eventIndex) {
        this.nativeMoveToEvent(eventIndex);
    }

    public void moveToHour(RTime time) {
        this.nativeMoveToHour(time);
    }

    public boolean isConnecting() {
        // release checks this together with isConnected to decide whether to disconnect.
        return this.nativeIsConnecting();
    }

    public boolean usePTZ(int cameraIndex, int panSpeed, int tiltSpeed) {
        // Takes the same camera index and pan and tilt speeds as movePTZ, but calls a separate
        // native method. The boolean result is returned unchanged.
        return this.nativeUsePTZ(cameraIndex, panSpeed, tiltSpeed);
    }

    public boolean isConnected() {
        return this.nativeIsConnected();
    }

    public boolean isSupport(int supportToNsok) {
        // The int selects which capability to test. The native boolean is returned as is.
        return this.nativeIsSupport(supportToNsok);
    }

    public void rewind() {
        // Always passes speed 0, so callers cannot choose a rewind speed through this method.
        this.nativeRewind(0);
    }

    public void fastforward() {
        // As with rewind, the native fast-forward speed is fixed at 0.
        this.nativeFastforward(0);
    }

    public void moveToLast() {
        this.nativeMoveToLast();
    }

    public void moveToFirst() {
        this.nativeMoveToFirst();
    }

    public void moveToNext() {
        this.nativeMoveToNext();
    }

    public void moveToPrevious() {
        this.nativeMoveToPrevious();
    }

    public int[] getSupportEvents() {
        // Returns the array exactly as native code produced it. No copy is made in Java.
        return this.nativeGetSupportEvents();
    }

    public boolean isHdr1600() {
        return nativeIsHdr1600();
    }
}
