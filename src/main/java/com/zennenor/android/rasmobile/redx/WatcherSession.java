/*
 * Drives one device link through the native RWatcher and relays its callbacks to a single
 * listener, adding the session's index to each. connect moves the session to CONNECTING; the
 * watcher's onConnected callback fills in the channel list and features and marks it CONNECTED;
 * onDisconnected or disconnect return it to IDLE. Connection changes reach the owning group first,
 * so its token map is current before the listener hears of them. Audio channels started on the
 * device are tracked in two sets, which are emptied whenever the stream stops or resumes or the
 * link drops.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import java.util.Set;
import java.util.TreeSet;

/**
 * A live session with one device through the native RWatcher. Device callbacks are handed on by
 * session index and device channel; connection changes also reach the owning group.
 */
public class WatcherSession extends BaseSession implements RWatcherListener {

    public interface Listener {
        void onConnected(int sessionIndex, int cameraCount, SessionInfo info);
        void onStatusReceived(int sessionIndex, RStatus status);
        void onEventReceived(int sessionIndex, int channelIndex, RString eventType, RDateTime dateTime,
                             long duration, RSize resolution, RSize streamingSize);
        void onVideoFrame(int sessionIndex, int channelIndex, RSize size);
        void onDewarpInfo(int sessionIndex, int channelIndex, RVideoDewarpInfo info);
        void onAudioFormatChanged(int sessionIndex, int channelIndex, RAudioFormat format);
        void onAudioOutputChanged(int sessionIndex, int channelIndex, RAudioFormat format);
        void onAudioReceived(int sessionIndex, int channelIndex, byte[] data);
        void onNamesReceived(int sessionIndex, int channelIndex, String[] names);
        void onStreamStarted(int sessionIndex, int channelIndex);
        void onStreamStopped(int sessionIndex, int channelIndex, int result);
    }

    /**
     * Which of the device's streams this session watches; stream 0 is the default one.
     */
    public static final class StreamingOption {
        private final int streamIndex;

        public StreamingOption(int streamIndex) {
            this.streamIndex = streamIndex;
        }

        public boolean isDefaultStream() {
            return streamIndex == 0;
        }

        public int getStreamIndex() {
            return streamIndex;
        }
    }

    private enum State { IDLE, CONNECTING, CONNECTED }

    private final Listener listener;
    private final RWatcher watcher = new RWatcher();
    /**
     * Volatile because isConnected and isConnecting read it without the lock while watcher
     * callbacks write it.
     */
    private volatile State state = State.IDLE;
    private int channelCount = 0;
    /**
     * Null until the first connect; after that, the device channels 0 to count - 1 in order.
     */
    private int[] channelList = null;
    /**
     * The last selection sent to the device; empty means nothing is playing.
     */
    private boolean[] selected = new boolean[0];
    private SessionInfo sessionInfo = new SessionInfo(0);
    /**
     * Null until connected; from then on it is stream 0.
     */
    private StreamingOption streamingOption = null;
    /**
     * Channels with audio started on the device; guarded by this session's lock.
     */
    private final Set<Integer> audioIn = new TreeSet<Integer>();
    private final Set<Integer> audioOut = new TreeSet<Integer>();

    private WatcherSession(int index, Params params, Listener listener) {
        super(index, params);
        this.listener = listener;
        // Watcher callbacks arrive on this object's RWatcherListener methods.
        watcher.setListener(this);
    }

    public static WatcherSession create(int index, Params params, Listener listener) {
        return new WatcherSession(index, params, listener);
    }

    /**
     * Returns the native result; negative is a failure. The device reports its channels through
     * onConnected while this runs or later.
     */
    @Override
    public int connect() {
        // Set before the call, since onConnected may run during it and set CONNECTED, which must
        // not be overwritten afterwards.
        state = State.CONNECTING;
        // The first argument is 1 or 0 from the site's isUsedVrns flag.
        int result = watcher.connect(params.site.isUsedVrns() ? 1 : 0, params.site.getAddress(),
                params.site.getPort(), params.site.getName(), params.site.getPassword(), params.site.isUnity());
        // A negative result means no connect is under way, so the state returns to IDLE at once.
        if (result < 0) {
            state = State.IDLE;
        }
        return result;
    }

    @Override
    public void disconnect() {
        // The native disconnect runs only when a connect was started; release always runs.
        if (state != State.IDLE) {
            watcher.disconnect();
        }
        state = State.IDLE;
        watcher.release();
    }

    @Override
    public boolean isConnected() {
        return state == State.CONNECTED;
    }

    @Override
    public boolean isConnecting() {
        return state == State.CONNECTING;
    }

    @Override
    public synchronized SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public synchronized int[] getChannelList() {
        return channelList;
    }

    public synchronized int getChannelCount() {
        return channelCount;
    }

    public synchronized boolean selectChannels(boolean[] channels, int count) {
        // Cloned so later changes to the caller's array do not alter what isPlaying reads.
        selected = channels.clone();
        return watcher.selectChannels(selected);
    }

    public boolean setLevel(int channel, int level) { return watcher.setLevel(channel, level); }

    public boolean setOutput(int channel, int output, int level) { return watcher.setOutput(channel, output, level); }

    public boolean setProperty(int channel, int property, int value) { return watcher.setProperty(channel, property, value); }

    public boolean sendMotionCommand(int channel, RMotionCommand command) { return watcher.setMotionCommand(channel, command); }

    public boolean setEnabled(int channel, boolean enabled) { return watcher.setEnabled(channel, enabled); }

    public boolean setMuted(boolean muted) { return watcher.setMuted(muted); }

    public boolean applyNetworkUsage(RNetworkUsage usage) { return watcher.getNetworkUsage(usage); }

    public synchronized void stop() {
        // Clearing the selection makes isPlaying false from here on.
        selected = new boolean[0];
        watcher.stop();
    }

    public synchronized boolean isPlaying() {
        for (boolean on : selected) {
            if (on) {
                return true;
            }
        }
        return false;
    }

    public boolean sendAudio(byte[] data, int size, int channel) { return watcher.sendAudio(data, size, channel); }

    /**
     * The channel counts as started before the native call, so that the format the device
     * reports during it is applied.
     */
    public synchronized boolean startAudioIn(int channel) {
        // A channel that is already started returns false without a second native start.
        if (!audioIn.add(channel)) {
            return false;
        }
        if (!watcher.startAudioIn(channel)) {
            // Rolled back so a failed start leaves the channel free to try again.
            audioIn.remove(channel);
            return false;
        }
        return true;
    }

    public synchronized void stopAudioIn(int channel) {
        // The native stop runs only for channels this session started.
        if (audioIn.remove(channel)) {
            watcher.stopAudioIn(channel);
        }
    }

    public synchronized boolean isAudioInStarted() {
        return !audioIn.isEmpty();
    }

    /**
     * The extra (NVR) audio channel comes after the regular channels.
     */
    public synchronized boolean isExtraAudioInStarted() {
        // With 16 regular channels, the extra channel is index 16.
        return audioIn.contains(channelCount);
    }

    /**
     * The channel counts as started before the native call, so that the format the device
     * reports during it is applied.
     */
    public synchronized boolean startAudioOut(int channel) {
        if (!audioOut.add(channel)) {
            return false;
        }
        if (!watcher.startAudioOut(channel)) {
            audioOut.remove(channel);
            return false;
        }
        return true;
    }

    public synchronized void stopAudioOut(int channel) {
        if (audioOut.remove(channel)) {
            watcher.stopAudioOut(channel);
        }
    }

    public synchronized boolean isAudioOutStarted() {
        return !audioOut.isEmpty();
    }

    public boolean requestAudioStream(int channel) { return watcher.requestAudioStream(channel); }

    /**
     * The audio channels end with the stream, at the device too.
     */
    public void resumeStream() {
        // Stopped first so no audio channel stays marked as started across the resumed stream.
        stopAudio();
        watcher.resumeStream();
    }

    private synchronized void stopAudio() {
        // Iterates over a copy, since stopAudioIn removes from the very set it would otherwise be
        // walking.
        for (Integer channel : audioIn.toArray(new Integer[0])) {
            stopAudioIn(channel);
        }
        for (Integer channel : audioOut.toArray(new Integer[0])) {
            stopAudioOut(channel);
        }
    }

    public synchronized StreamingOption getStreamingOption() {
        return streamingOption;
    }

    public boolean canPlayBack(int stream) { return watcher.canPlayBack(stream); }

    public boolean sendCameraCommand(int channel, int command, int value) { return watcher.cameraCommand(channel, command, value); }

    public boolean sendPaneCommand(int channel, int command, int value) { return watcher.paneCommand(channel, command, value); }

    public boolean selectSatellite(int channel, int index) { return watcher.selectSatellite(channel, index); }

    public boolean setAlarmOut(int output, boolean on) { return watcher.setAlarmOut(output, on); }

    public boolean setAlarmBeep(boolean on) { return watcher.setAlarmBeep(on); }

    //region RWatcherListener
    @Override
    public void onConnected(int cameraCount, int features, String[] names, int[] ptzCapabilities, int[] alarmOutputs) {
        // Session state is set under the session's own lock, and the group and listener are called
        // after that lock is released, so the session never holds it while waiting on the group's
        // lock.
        synchronized (this) {
            channelCount = cameraCount;
            // The channel list is the identity list 0 to cameraCount - 1.
            channelList = new int[cameraCount];
            for (int channel = 0; channel < cameraCount; ++channel) {
                channelList[channel] = channel;
            }
            sessionInfo = new SessionInfo(features);
            streamingOption = new StreamingOption(0);
            state = State.CONNECTED;
        }
        // The group hears first, so the tokens exist by the time the listener reacts.
        params.group.onSessionConnected(index, cameraCount, names, ptzCapabilities, alarmOutputs);
        params.group.onInfoReceived(index, sessionInfo);
        listener.onConnected(index, cameraCount, sessionInfo);
    }

    @Override
    public void onDisconnected(int reason, RDisconnectInfo info) {
        synchronized (this) {
            state = State.IDLE;
            // Cleared without native stops, since the link that carried the audio is gone.
            audioIn.clear();
            audioOut.clear();
        }
        // Marks this session's tokens disconnected before the group's hook sees the reason.
        params.group.onSessionDisconnected(index);
        params.group.onDisconnected(reason, index, info);
    }

    @Override
    public void onStatusReceived(RStatus status) {
        // These callbacks pass straight through to the listener, adding only the session index.
        listener.onStatusReceived(index, status);
    }

    @Override
    public void onEventReceived(int channel, RString eventType, RDateTime dateTime, long duration, RSize resolution, RSize streamingSize) {
        listener.onEventReceived(index, channel, eventType, dateTime, duration, resolution, streamingSize);
    }

    @Override
    public void onVideoFrame(int channel, RSize size) {
        listener.onVideoFrame(index, channel, size);
    }

    @Override
    public void onAudioFormatChanged(int channel, RAudioFormat format) {
        listener.onAudioFormatChanged(index, channel, format);
    }

    @Override
    public void onAudioOutputChanged(int channel, RAudioFormat format) {
        listener.onAudioOutputChanged(index, channel, format);
    }

    @Override
    public void onAudioReceived(int channel, byte[] data) {
        listener.onAudioReceived(index, channel, data);
    }

    @Override
    public void onNamesReceived(int channel, String[] names) {
        listener.onNamesReceived(index, channel, names);
    }

    @Override
    public void onDewarpInfo(int channel, RVideoDewarpInfo info) {
        listener.onDewarpInfo(index, channel, info);
    }

    @Override
    public void onStreamStarted(int channel) {
        listener.onStreamStarted(index, channel);
    }

    @Override
    public void onStreamStopped(int channel, int result) {
        // Audio stops before the listener hears, so it sees no audio channel still started.
        stopAudio();
        listener.onStreamStopped(index, channel, result);
    }
    //endregion
}
