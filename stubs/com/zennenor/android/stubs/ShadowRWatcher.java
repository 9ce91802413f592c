/*
 * Stand-in for the native live session with a recorder (a device, which cannot be had here): it
 * answers from the recorder of Recorders at the address connected to, refuses an unknown
 * address, another port or a wrong login, sends a frame of each channel selected, audio when
 * asked, and keeps what it is told in the recorder's command log. Its callbacks run on the
 * calling thread, but for the frames that follow while channels stay selected: the recorder's
 * fps a second, on the main thread.
 */
package com.zennenor.android.stubs;

import android.os.Handler;
import android.os.Looper;

import com.zennenor.android.redx.RAudioFormat;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RStatus;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.watcher.RWatcher;
import com.zennenor.android.redx.watcher.RWatcherListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(RWatcher.class)
public class ShadowRWatcher {
    private static final List<ShadowRWatcher> live = new ArrayList<ShadowRWatcher>();

    @RealObject
    private RWatcher realObject;
    private Recorders.Recorder recorder = null;
    private boolean[] selected = new boolean[0];
    private int streamChannel = -1;
    private final Handler stream = new Handler(Looper.getMainLooper());
    private final Runnable streamer = new Runnable() {
        @Override
        public void run() {
            Recorders.Recorder connected = recorder;
            if (sendFrames() && connected != null) {
                stream.postDelayed(this, 1000 / connected.getInt("fps", 10));
            }
        }
    };

    private RWatcherListener listener() {
        return ReflectionHelpers.getField(realObject, "_listener");
    }

    /**
     * The recorder at the address drops every link to it, as a failing network would.
     */
    public static void dropLinks(String address, int reason) {
        List<ShadowRWatcher> dropping = new ArrayList<ShadowRWatcher>();
        synchronized (live) {
            for (ShadowRWatcher watcher : live) {
                if (watcher.recorder != null && watcher.recorder.get("address", "").equals(address)) {
                    dropping.add(watcher);
                }
            }
        }
        for (ShadowRWatcher watcher : dropping) {
            watcher.recorder = null;
            watcher.listener().onDisconnected(reason, new RDisconnectInfo(reason, "link dropped"));
        }
    }

    @Implementation
    protected long create() {
        synchronized (live) {
            live.add(this);
        }
        return 1;
    }

    @Implementation
    protected void destroy(long peer) {
        synchronized (live) {
            live.remove(this);
        }
    }

    @Implementation
    protected int nativeConnect(int connectionType, RString host, int port, RString id, RString password, boolean secured) {
        int login = Recorders.check(host.toString(), "port", port, id.toString(), password.toString());
        if (login != 0) {
            return login;
        }
        Recorders.Recorder found = Recorders.find(host.toString());
        recorder = found;
        int cameras = found.cameras();
        String[] names = found.getStrings("names");
        listener().onConnected(cameras, found.getInt("features", 0), names, found.getInts("ptz", cameras),
                found.getInts("alarmOut", -1));
        listener().onStatusReceived(status(found));
        String[] satellites = found.getStrings("satellites");
        if (satellites.length > 0) {
            listener().onDewarpInfo(0, new RVideoDewarpInfo(0, found.satellite));
            listener().onNamesReceived(0, satellites);
        }
        return 0;
    }

    private static RStatus status(Recorders.Recorder found) {
        int cameras = found.cameras();
        RStatus status = new RStatus(cameras);
        int[] audioIn = found.getInts("audioIn", cameras);
        int[] audioOut = found.getInts("audioOut", cameras);
        for (int channel : found.getInts("recordingChannels", -1)) {
            status.recording[channel] = true;
        }
        for (int channel = 0; channel < cameras; ++channel) {
            status.audioIn[channel] = audioIn[channel] != 0;
            status.audioOut[channel] = audioOut[channel] != 0;
            status.audioConnected[channel] = status.audioIn[channel] || status.audioOut[channel];
        }
        status.remoteAddress = found.get("address", "");
        return status;
    }

    @Implementation
    protected void nativeDisconnect() {
        if (recorder != null) {
            recorder = null;
            listener().onDisconnected(0, null);
        }
    }

    private boolean log(String command) {
        if (recorder == null) {
            return false;
        }
        recorder.commands.add(command);
        return true;
    }

    private void sendFrame(int channel) {
        int[] size = recorder.resolution();
        recorder.bytesSent += size[0] * size[1] / 10;
        listener().onVideoFrame(channel, new RSize(size[0], size[1]));
    }

    /**
     * A frame of each selected channel; false when none is selected or the link is down.
     */
    private boolean sendFrames() {
        boolean sent = false;
        for (int channel = 0; channel < selected.length && recorder != null; ++channel) {
            if (selected[channel]) {
                sendFrame(channel);
                sent = true;
            }
        }
        return sent;
    }

    public boolean isZoomed(int channel) {
        Recorders.Recorder connected = recorder;
        return connected != null && connected.zoomed.contains(channel);
    }

    @Implementation
    protected boolean nativeSelectChannels(boolean[] channels) {
        if (!log("select " + java.util.Arrays.toString(channels))) {
            return false;
        }
        selected = channels.clone();
        stream.removeCallbacks(streamer);
        streamer.run();
        return true;
    }

    @Implementation
    protected boolean nativeSetMotionCommand(int channel, RMotionCommand command) {
        if (!log("motion " + channel + " " + command.getType())) {
            return false;
        }
        if (command.getType() == RMotionCommand.SCALE && !recorder.zoomed.contains(channel)) {
            recorder.zoomed.add(channel);
        } else if (command.getType() == RMotionCommand.RELEASE) {
            recorder.zoomed.remove(Integer.valueOf(channel));
        }
        if (channel < selected.length && selected[channel]) {
            sendFrame(channel);
        }
        return true;
    }

    @Implementation
    protected boolean nativeGetNetworkUsage(RNetworkUsage usage) {
        if (recorder == null) {
            return false;
        }
        ReflectionHelpers.setField(usage, "_totalBytes", recorder.bytesSent);
        return true;
    }

    @Implementation
    protected void nativeStop() {
        selected = new boolean[0];
    }

    @Implementation
    protected boolean nativeSetLevel(int channel, int level) { return log("level " + channel + " " + level); }

    @Implementation
    protected boolean nativeSetOutput(int channel, int output, int level) { return log("output " + channel + " " + output + " " + level); }

    @Implementation
    protected boolean nativeSetProperty(int channel, int property, int value) { return log("property " + channel + " " + property + " " + value); }

    @Implementation
    protected boolean nativeSetEnabled(int channel, boolean enabled) { return log("enabled " + channel + " " + enabled); }

    @Implementation
    protected boolean nativeSetMuted(boolean muted) { return log("muted " + muted); }

    @Implementation
    protected boolean nativeCanPlayBack(int stream) { return recorder != null; }

    private boolean hasAudio(String key, int channel, int extraBit) {
        if (recorder == null) {
            return false;
        }
        int cameras = recorder.cameras();
        return channel < cameras ? recorder.getInts(key, cameras)[channel] != 0
                : channel == cameras && (recorder.getInt("features", 0) & extraBit) != 0;
    }

    @Implementation
    protected boolean nativeRequestAudioStream(int channel) {
        if (!hasAudio("audioIn", channel, 0x8) && !hasAudio("audioOut", channel, 0x10)
                && (recorder == null || (recorder.getInt("features", 0) & 0x18) == 0)) {
            return false;
        }
        log("audio stream " + channel);
        streamChannel = channel;
        listener().onStreamStarted(channel);
        return true;
    }

    @Implementation
    protected void nativeResumeStream() {
        if (log("resume")) {
            listener().onStreamStopped(streamChannel, 0);
        }
    }

    /**
     * The recorder's audio format, "audioFormat" in the file: sample rate, channels, bits.
     */
    private RAudioFormat audioFormat() {
        String[] format = recorder.get("audioFormat", "8000,1,16").split(",");
        return new RAudioFormat(Integer.parseInt(format[0].trim()), Integer.parseInt(format[1].trim()),
                Integer.parseInt(format[2].trim()));
    }

    /**
     * A camera's own audio comes on its channel; the recorder's (NVR) channel, after the cameras,
     * comes on the audio stream's channel.
     */
    private int audioChannel(int channel) {
        return channel < recorder.cameras() ? channel : streamChannel;
    }

    @Implementation
    protected boolean nativeStartAudioIn(int channel) {
        if (!hasAudio("audioIn", channel, 0x8)) {
            return false;
        }
        log("audio in " + channel);
        RAudioFormat format = audioFormat();
        listener().onAudioFormatChanged(audioChannel(channel), format);
        // A tenth of a second of a rising tone.
        byte[] pcm = new byte[format.getSampleRate() * format.getChannels() * format.getBitsPerSample() / 80];
        for (int index = 0; index < pcm.length; ++index) {
            pcm[index] = (byte) (index % 64);
        }
        listener().onAudioReceived(audioChannel(channel), pcm);
        return true;
    }

    @Implementation
    protected void nativeStopAudioIn(int channel) {
        log("audio in stop " + channel);
    }

    @Implementation
    protected boolean nativeStartAudioOut(int channel) {
        if (!hasAudio("audioOut", channel, 0x10)) {
            return false;
        }
        log("audio out " + channel);
        listener().onAudioOutputChanged(audioChannel(channel), audioFormat());
        return true;
    }

    @Implementation
    protected void nativeStopAudioOut(int channel) {
        log("audio out stop " + channel);
    }

    @Implementation
    protected boolean nativeSendAudio(byte[] data, int size, int channel) {
        if (recorder == null) {
            return false;
        }
        recorder.audioBytesReceived += size;
        return true;
    }

    private int ptz(int channel) {
        int cameras = recorder.cameras();
        return channel < cameras ? recorder.getInts("ptz", cameras)[channel] : 0;
    }

    @Implementation
    protected boolean nativeCameraCommand(int channel, int command, int value) {
        return log("camera " + channel + " " + command + " " + value) && ptz(channel) != 0;
    }

    @Implementation
    protected boolean nativePaneCommand(int channel, int command, int value) {
        return log("pane " + channel + " " + command + " " + value) && (ptz(channel) & 0x200) != 0;
    }

    @Implementation
    protected boolean nativeSelectSatellite(int channel, int index) {
        if (!log("satellite " + channel + " " + index)) {
            return false;
        }
        recorder.satellite = index;
        listener().onDewarpInfo(channel, new RVideoDewarpInfo(0, index));
        return true;
    }

    @Implementation
    protected boolean nativeSetAlarmOut(int output, boolean on) {
        if (!log("alarm " + output + " " + on)) {
            return false;
        }
        for (int known : recorder.getInts("alarmOut", -1)) {
            if (known == output) {
                synchronized (recorder.alarmOutState) {
                    recorder.alarmOutState.put(output, on);
                }
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected boolean nativeSetAlarmBeep(boolean on) {
        if (!log("beep " + on) || recorder.getInt("beep", 0) == 0) {
            return false;
        }
        recorder.beep = on;
        return true;
    }
}
