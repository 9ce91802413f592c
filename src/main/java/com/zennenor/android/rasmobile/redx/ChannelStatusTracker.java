/*
 * Keeps per-token channel state for the UI by reading the bit fields of device status reports into
 * maps and combining them with the group's channel map. Refresh methods store one channel's bit
 * from an RStatus under its token, and getters turn the maps into the arrays and flags that panes
 * and buttons need. Recording, motion, bookmark and event state share one int of flag bits per
 * token, while audio state and remote addresses sit in their own maps. Capability and connection
 * facts are read live from the channel map, so they follow the group without being copied here.
 */
package com.zennenor.android.rasmobile.redx;

import android.content.Context;

import com.pacom.android.apdrmobile.R;
import com.zennenor.android.redx.RStatus;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The last reported state of every channel of the opened site, by token: recording, motion,
 * bookmark, audio and event state, and what the channel map says of PTZ and alarm outputs.
 * Panes are tokens.
 */
public class ChannelStatusTracker {
    /**
     * Flags are ORed into one int per token; a token that is recording with an active event holds
     * 0x1 | 0x8 = 0x9.
     */
    public static final int STATUS_RECORDING = 0x1;
    public static final int STATUS_MOTION = 0x2;
    public static final int STATUS_BOOKMARK = 0x4;
    public static final int STATUS_EVENT = 0x8;

    /**
     * Lower bound on the length of the arrays built by getCameraStatus, getCameraNames and
     * getPaneInfo, which take the larger of this and the map size.
     */
    private final int total;
    private final List<SessionGroup.Channel> channelMap;
    private final List<String> names;
    /**
     * Tokens that were never refreshed have no entry and read as 0, no flags.
     */
    private final Map<Integer, Integer> status = new TreeMap<Integer, Integer>();
    private final Map<Integer, Boolean> audioIn = new TreeMap<Integer, Boolean>();
    private final Map<Integer, Boolean> audioOut = new TreeMap<Integer, Boolean>();
    private final Map<Integer, Boolean> audioConnected = new TreeMap<Integer, Boolean>();
    private final Map<Integer, EventStatus> events = new TreeMap<Integer, EventStatus>();
    /**
     * Keyed by session index, not by token, since the address belongs to a device link.
     */
    private final Map<Integer, String> remoteAddresses = new TreeMap<Integer, String>();

    public ChannelStatusTracker(int total, List<SessionGroup.Channel> channelMap, List<String> names) {
        this.total = total;
        this.channelMap = channelMap;
        this.names = names;
    }

    /**
     * Read-modify-write of one bit, locked so two refreshes of different flags on one token cannot
     * lose each other's change; a token without an entry starts from 0.
     */
    private synchronized void setFlag(int token, int flag, boolean on) {
        int value = status.containsKey(token) ? status.get(token) : 0;
        status.put(token, on ? value | flag : value & ~flag);
    }

    public void refreshBookmark(int token, RStatus rStatus, int channel) {
        setFlag(token, STATUS_BOOKMARK, RStatus.get(rStatus.bookmark, channel));
    }

    public void refreshMotion(int token, RStatus rStatus, int channel) {
        setFlag(token, STATUS_MOTION, RStatus.get(rStatus.motion, channel));
    }

    public void refreshRecording(int token, RStatus rStatus, int channel) {
        setFlag(token, STATUS_RECORDING, RStatus.get(rStatus.recording, channel));
    }

    public synchronized void refreshAudio(int token, RStatus rStatus, int channel) {
        audioIn.put(token, RStatus.get(rStatus.audioIn, channel));
        audioOut.put(token, RStatus.get(rStatus.audioOut, channel));
    }

    public synchronized void refreshAudioConnection(int token, RStatus rStatus, int channel) {
        audioConnected.put(token, RStatus.get(rStatus.audioConnected, channel));
    }

    public synchronized void refreshRemoteAddress(int sessionIndex, RStatus rStatus) {
        remoteAddresses.put(sessionIndex, rStatus.remoteAddress);
    }

    public synchronized String getRemoteAddress(int sessionIndex) {
        return remoteAddresses.get(sessionIndex);
    }

    /**
     * Tokens outside the map, including negative ones and tokens the map has not grown to yet,
     * give null, which the callers treat as no channel.
     */
    private synchronized SessionGroup.Channel channel(int token) {
        return token >= 0 && token < channelMap.size() ? channelMap.get(token) : null;
    }

    public boolean isEventTracked(int token) {
        return channel(token) != null;
    }

    public synchronized EventStatus getEventState(int token) {
        EventStatus state = events.get(token);
        return state == null ? EventStatus.NONE : state;
    }

    /**
     * Returns whether the state changed.
     */
    public synchronized boolean setEventState(int token, EventStatus state) {
        // Storing the same state again reports no change, so callers can act only on real
        // transitions.
        if (getEventState(token) == state) {
            return false;
        }
        events.put(token, state);
        // Only ACTIVE sets the event flag; CHECKED and NONE clear it.
        setFlag(token, STATUS_EVENT, state == EventStatus.ACTIVE);
        return true;
    }

    /**
     * Audio from the device is there for a channel that has audio in and is connected to it.
     */
    public synchronized boolean isAudioInAvailable(int token) {
        // A missing map entry counts as false, so a channel that was never refreshed has no audio.
        return Boolean.TRUE.equals(audioIn.get(token)) && Boolean.TRUE.equals(audioConnected.get(token));
    }

    public synchronized boolean isAudioOutAvailable(int token) {
        return Boolean.TRUE.equals(audioOut.get(token)) && Boolean.TRUE.equals(audioConnected.get(token));
    }

    public boolean supportsListen(int camera) {
        return isAudioInAvailable(camera);
    }

    public boolean supportsTalk(int camera) {
        return isAudioOutAvailable(camera);
    }

    public boolean supportsAudio(int pane) {
        return supportsListen(pane) || supportsTalk(pane);
    }

    /**
     * An unmapped token has no pane; a mapped one is ACTIVE while its session is connected and
     * INACTIVE after it drops.
     */
    public PaneState getPaneState(int pane) {
        SessionGroup.Channel entry = channel(pane);
        if (entry == null) {
            return PaneState.NONE;
        }
        return entry.connected ? PaneState.ACTIVE : PaneState.INACTIVE;
    }

    /**
     * The PTZ capability bits of the pane's channel; the renderer does not change them.
     */
    public int getPtzCapabilities(int rendererId, int pane) {
        SessionGroup.Channel entry = channel(pane);
        // A channel whose session has dropped reports no PTZ capabilities, even though its entry
        // keeps the last values.
        return entry == null || !entry.connected ? 0 : entry.ptzCapabilities;
    }

    /**
     * The alarm outputs of the camera's device, ascending.
     */
    public int[] getAlarmOutChannels(int camera) {
        SessionGroup.Channel entry = channel(camera);
        // Returns the entry's own array, which all tokens of one session share; connection state
        // is not checked, so the last reported outputs are returned.
        return entry == null ? new int[0] : entry.alarmOutputs;
    }

    public synchronized int[] getCameraStatus() {
        // Sized to cover both the configured total and every mapped token; tokens without flags
        // stay 0.
        int[] result = new int[Math.max(total, channelMap.size())];
        for (Map.Entry<Integer, Integer> entry : status.entrySet()) {
            // Status stored for tokens past the array's end is dropped.
            if (entry.getKey() < result.length) {
                result[entry.getKey()] = entry.getValue();
            }
        }
        return result;
    }

    /**
     * The device's names, or a numbered one where the device gave none.
     */
    public synchronized String[] getCameraNames(Context context) {
        String[] result = new String[Math.max(total, channelMap.size())];
        for (int token = 0; token < result.length; ++token) {
            // Tokens past the end of the names list and empty names both fall back to the numbered
            // name, formatted with token + 1, so token 0 becomes camera 1.
            String name = token < names.size() ? names.get(token) : null;
            result[token] = name == null || name.isEmpty() ? context.getString(R.string.RS_CAMERA_NAME, token + 1) : name;
        }
        return result;
    }

    public PaneState[] getPaneInfo(int rendererId) {
        // rendererId does not affect the result; every renderer gets the same pane states.
        PaneState[] result = new PaneState[Math.max(total, channelMap.size())];
        for (int pane = 0; pane < result.length; ++pane) {
            result[pane] = getPaneState(pane);
        }
        return result;
    }
}
