/*
 * Owns one native live session through the handle that create() returns; the static block loads
 * the library before any native method can run. Each public method forwards its arguments to a
 * matching private native method and returns the result unchanged. The native core reports back
 * through the listener field, which it reads by name. release() destroys the handle once, and
 * finalize() calls it, so a session the caller never released is still freed when collected.
 */
package com.zennenor.android.redx.watcher;

import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNativeLoader;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Java side of a native live session with one device: video channels, PTZ, audio and alarm
 * outputs.
 */
@JNIimplement
public class RWatcher {
    static {
        RNativeLoader.load();
    }

    /**
     * 0 means there is no native session; create() sets the handle and release() clears it.
     */
    @JNIimplement
    private long _peer = 0;

    /**
     * Null until setListener is called; the native core reaches this field by name, so renaming it
     * breaks the callbacks.
     */
    @JNIimplement
    private RWatcherListener _listener = null;

    @JNIimplement
    public RWatcher() {
        _peer = this.create();
    }

    @JNIimplement
    private native long create();

    @JNIimplement
    private native void destroy(long peer);

    /**
     * Strings cross as RString objects that the native side reads; connect() passes the int result
     * back unchanged.
     */
    @JNIimplement
    private native int nativeConnect(int connectionType, RString host, int port, RString id, RString password, boolean secured);

    @JNIimplement
    private native void nativeDisconnect();

    @JNIimplement
    private native boolean nativeSelectChannels(boolean[] channels);

    @JNIimplement
    private native boolean nativeSetLevel(int channel, int level);

    @JNIimplement
    private native boolean nativeSetOutput(int channel, int output, int level);

    @JNIimplement
    private native boolean nativeSetProperty(int channel, int property, int value);

    @JNIimplement
    private native boolean nativeSetMotionCommand(int channel, RMotionCommand command);

    @JNIimplement
    private native boolean nativeSetEnabled(int channel, boolean enabled);

    @JNIimplement
    private native boolean nativeSetMuted(boolean muted);

    /**
     * Writes into the passed object instead of returning a value, so one object can be reused
     * across calls.
     */
    @JNIimplement
    private native boolean nativeGetNetworkUsage(RNetworkUsage usage);

    @JNIimplement
    private native void nativeStop();

    @JNIimplement
    private native void nativeResumeStream();

    /**
     * size is passed separately from data, so only part of a reused buffer needs to be sent.
     */
    @JNIimplement
    private native boolean nativeSendAudio(byte[] data, int size, int channel);

    @JNIimplement
    private native boolean nativeStartAudioIn(int channel);

    @JNIimplement
    private native void nativeStopAudioIn(int channel);

    @JNIimplement
    private native boolean nativeStartAudioOut(int channel);

    @JNIimplement
    private native void nativeStopAudioOut(int channel);

    @JNIimplement
    private native boolean nativeRequestAudioStream(int channel);

    @JNIimplement
    private native boolean nativeCameraCommand(int channel, int command, int value);

    @JNIimplement
    private native boolean nativePaneCommand(int channel, int command, int value);

    @JNIimplement
    private native boolean nativeSelectSatellite(int channel, int index);

    @JNIimplement
    private native boolean nativeSetAlarmOut(int output, boolean on);

    @JNIimplement
    private native boolean nativeSetAlarmBeep(boolean on);

    @JNIimplement
    private native boolean nativeCanPlayBack(int stream);

    /**
     * The check and the destroy are synchronized together, so release() from a caller and from
     * finalize() cannot both destroy the same handle. Afterwards the handle is 0 and further calls
     * do nothing.
     */
    public final synchronized void release() {
        if (_peer != 0) {
            this.destroy(_peer);
            _peer = 0;
        }
    }

    public void setListener(RWatcherListener listener) {
        // Replaces any earlier listener; null clears it.
        _listener = listener;
    }

    /**
     * Each string is wrapped in an RString; the native result code is returned unchanged.
     */
    public int connect(int connectionType, String host, int port, String id, String password, boolean secured) {
        // New RString objects are made on each call, and set() turns a null host, id or password
        // into an empty string before the native connect sees it.
        RString host_rstring = new RString();
        RString id_rstring = new RString();
        RString password_rstring = new RString();
        host_rstring.set(host);
        id_rstring.set(id);
        password_rstring.set(password);
        return this.nativeConnect(connectionType, host_rstring, port, id_rstring, password_rstring, secured);
    }

    public void disconnect() { nativeDisconnect(); }

    public boolean selectChannels(boolean[] channels) { return nativeSelectChannels(channels); }

    public boolean setLevel(int channel, int level) { return nativeSetLevel(channel, level); }

    public boolean setOutput(int channel, int output, int level) { return nativeSetOutput(channel, output, level); }

    public boolean setProperty(int channel, int property, int value) { return nativeSetProperty(channel, property, value); }

    /**
     * The command carries its own screen size, which stays 0 by 0 unless setScreenSize was called
     * on it.
     */
    public boolean setMotionCommand(int channel, RMotionCommand command) { return nativeSetMotionCommand(channel, command); }

    public boolean setEnabled(int channel, boolean enabled) { return nativeSetEnabled(channel, enabled); }

    public boolean setMuted(boolean muted) { return nativeSetMuted(muted); }

    /**
     * Returns the native result; the total is then read from usage.getTotalBytes().
     */
    public boolean getNetworkUsage(RNetworkUsage usage) { return nativeGetNetworkUsage(usage); }

    public void stop() { nativeStop(); }

    public void resumeStream() { nativeResumeStream(); }

    public boolean sendAudio(byte[] data, int size, int channel) { return nativeSendAudio(data, size, channel); }

    public boolean startAudioIn(int channel) { return nativeStartAudioIn(channel); }

    /**
     * Audio in and audio out each pair a start that returns success with a stop that returns
     * nothing.
     */
    public void stopAudioIn(int channel) { nativeStopAudioIn(channel); }

    public boolean startAudioOut(int channel) { return nativeStartAudioOut(channel); }

    public void stopAudioOut(int channel) { nativeStopAudioOut(channel); }

    public boolean requestAudioStream(int channel) { return nativeRequestAudioStream(channel); }

    public boolean cameraCommand(int channel, int command, int value) { return nativeCameraCommand(channel, command, value); }

    /**
     * command is one of the PaneCommands codes; a held command is ended by sending
     * PaneCommands.getStopCommand(command).
     */
    public boolean paneCommand(int channel, int command, int value) { return nativePaneCommand(channel, command, value); }

    public boolean selectSatellite(int channel, int index) { return nativeSelectSatellite(channel, index); }

    public boolean setAlarmOut(int output, boolean on) { return nativeSetAlarmOut(output, on); }

    public boolean setAlarmBeep(boolean on) { return nativeSetAlarmBeep(on); }

    public boolean canPlayBack(int stream) { return nativeCanPlayBack(stream); }

    @Override
    protected final void finalize() throws Throwable {
        // Exceptions from release() are printed and swallowed, so super.finalize() in the finally
        // block still runs.
        try {
            release();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            super.finalize();
        }
    }
}
