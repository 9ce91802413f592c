/*
 * Owns the sessions of one opened site and the token map that numbers their channels for the rest
 * of the app. openSessions builds the sessions up front, and for a layout the whole map as well;
 * for a single device the map fills only when onSessionConnected learns the channel count.
 * Sessions call onSessionConnected and onSessionDisconnected to flip the connected state of their
 * entries, and the protected hooks then let subclasses react. Reads and writes of sessions,
 * channelMap and channelNames take the group's lock, except getChannelMap and getChannelNames,
 * which hand out the lists themselves.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.data.DeviceStore;
import com.zennenor.android.rasmobile.data.LayoutStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRecordBase;
import com.zennenor.android.redx.RDisconnectInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The sessions of one opened site and the map of their channels to tokens. A device opens one
 * session whose channels all get tokens when it connects; a layout opens one session per device
 * and its cameras get tokens in layout order.
 */
public abstract class SessionGroup {
    /**
     * The channel behind one token, with what its device reported for it.
     */
    public static final class Channel {
        public final int session;
        public final int channel;
        /**
         * Zero, empty and false until the channel's session reports a connect.
         */
        public int ptzCapabilities = 0;
        public int[] alarmOutputs = new int[0];
        public boolean connected = false;

        Channel(int session, int channel) {
            this.session = session;
            this.channel = channel;
        }
    }

    private final List<BaseSession> sessions = new ArrayList<BaseSession>();
    private final List<Channel> channelMap = new ArrayList<Channel>();
    /**
     * Parallel to channelMap: the name at an index belongs to that token, and stays empty until
     * the device sends names.
     */
    private final List<String> channelNames = new ArrayList<String>();

    protected abstract BaseSession createSession(int sessionIndex, BaseSession.Params params);

    protected void onInfoReceived(int sessionIndex, SessionInfo info) {
    }

    /**
     * A session's link ended; the device's reason comes first, as the session listener reads it.
     */
    protected void onDisconnected(int reason, int sessionIndex, RDisconnectInfo info) {
    }

    /**
     * Returns the number of sessions opened, or -1 when the site or a device of the layout is
     * unknown.
     */
    public int openSessions(SiteRecordBase site) {
        // Runs first and outside the lock, so a new open never mixes with the previous site's
        // sessions or tokens.
        closeSessions();
        synchronized (this) {
            if (site instanceof SiteInfo) {
                // The params carry null channels, which later tells onSessionConnected to map
                // every channel of this device.
                sessions.add(createSession(0, new BaseSession.Params(this, (SiteInfo) site, null)));
                return 1;
            }
            if (!(site instanceof LayoutStore.LayoutInfo)) {
                return -1;
            }
            LayoutStore.LayoutInfo layout = (LayoutStore.LayoutInfo) site;
            // LinkedHashMap keeps devices in order of first appearance in the layout, and that
            // order becomes their session index.
            Map<String, List<Integer>> devices = new LinkedHashMap<String, List<Integer>>();
            for (int index = 0; index < layout.getCameraCount(); ++index) {
                if (!devices.containsKey(layout.getSiteKey(index))) {
                    devices.put(layout.getSiteKey(index), new ArrayList<Integer>());
                }
                List<Integer> channels = devices.get(layout.getSiteKey(index));
                // The position of the device's key in insertion order; for example, site keys A,
                // B, A map token 0 to session 0, token 1 to session 1 and token 2 to session 0.
                int sessionIndex = new ArrayList<String>(devices.keySet()).indexOf(layout.getSiteKey(index));
                channels.add(layout.getChannel(index));
                channelMap.add(new Channel(sessionIndex, layout.getChannel(index)));
                channelNames.add("");
            }
            for (Map.Entry<String, List<Integer>> device : devices.entrySet()) {
                SiteInfo info = DeviceStore.getInstance().findDevice(device.getKey());
                // One unknown device drops every session made so far along with the map, so
                // nothing is left half-built.
                if (info == null) {
                    sessions.clear();
                    channelMap.clear();
                    channelNames.clear();
                    return -1;
                }
                // Sessions are created in the map's order, so sessions.size() here equals the
                // session index already stored in the channel entries.
                sessions.add(createSession(sessions.size(), new BaseSession.Params(this, info, device.getValue())));
            }
            return sessions.size();
        }
    }

    /**
     * Disconnects and forgets every session; their disconnect callbacks run before the map is
     * cleared.
     */
    public void closeSessions() {
        List<BaseSession> closing;
        synchronized (this) {
            // Copied so the sessions can be disconnected without holding the group lock.
            closing = new ArrayList<BaseSession>(sessions);
        }
        for (BaseSession session : closing) {
            session.disconnect();
        }
        synchronized (this) {
            sessions.clear();
            channelMap.clear();
            channelNames.clear();
        }
    }

    /**
     * Called by a session once its device reported its channels.
     */
    synchronized void onSessionConnected(int sessionIndex, int cameraCount, String[] names, int[] ptz, int[] alarmOutputs) {
        // A connect reported by a session that closeSessions has already dropped is ignored.
        if (sessionIndex >= sessions.size()) {
            return;
        }
        // Only a whole-device session whose tokens do not exist yet appends them, so a reconnect
        // does not map the channels twice.
        if (sessionsMapAll(sessionIndex) && getTokens(sessionIndex).isEmpty()) {
            for (int channel = 0; channel < cameraCount; ++channel) {
                channelMap.add(new Channel(sessionIndex, channel));
                channelNames.add("");
            }
        }
        for (int token = 0; token < channelMap.size(); ++token) {
            Channel entry = channelMap.get(token);
            // Layout channels that the device does not have stay unconnected.
            if (entry.session != sessionIndex || entry.channel >= cameraCount) {
                continue;
            }
            entry.connected = true;
            entry.ptzCapabilities = ptz != null && entry.channel < ptz.length ? ptz[entry.channel] : 0;
            // Every entry of the session shares this same array.
            entry.alarmOutputs = alarmOutputs == null ? new int[0] : alarmOutputs;
            if (names != null && entry.channel < names.length) {
                // Names keep their token's position, so channelNames stays in step with
                // channelMap.
                channelNames.set(token, names[entry.channel]);
            }
        }
    }

    synchronized void onSessionDisconnected(int sessionIndex) {
        // Entries stay in the map with their last reported data; only connected is cleared, so
        // tokens keep their numbers across reconnects.
        for (Channel entry : channelMap) {
            if (entry.session == sessionIndex) {
                entry.connected = false;
            }
        }
    }

    private boolean sessionsMapAll(int sessionIndex) {
        return sessions.get(sessionIndex).params.channels == null;
    }

    public synchronized BaseSession getSession(int index) {
        return index >= 0 && index < sessions.size() ? sessions.get(index) : null;
    }

    public BaseSession getSessionByToken(int token) {
        // A token outside the map gives session index -1 and therefore null.
        return getSession(toSessionIndex(token));
    }

    public synchronized int getSessionCount() {
        return sessions.size();
    }

    public synchronized int getConnectedCount() {
        int count = 0;
        for (BaseSession session : sessions) {
            if (session.isConnected()) {
                ++count;
            }
        }
        return count;
    }

    public synchronized boolean isConnecting() {
        for (BaseSession session : sessions) {
            if (session.isConnecting()) {
                return true;
            }
        }
        return false;
    }

    public synchronized List<Integer> getTokens(int sessionIndex) {
        List<Integer> tokens = new ArrayList<Integer>();
        for (int token = 0; token < channelMap.size(); ++token) {
            if (channelMap.get(token).session == sessionIndex) {
                tokens.add(token);
            }
        }
        return tokens;
    }

    /**
     * The token of a session's channel, or -1 when the channel has none.
     */
    public synchronized int toToken(int sessionIndex, int channelIndex) {
        // Linear search over the map; the first entry matching both indexes wins.
        for (int token = 0; token < channelMap.size(); ++token) {
            Channel entry = channelMap.get(token);
            if (entry.session == sessionIndex && entry.channel == channelIndex) {
                return token;
            }
        }
        return -1;
    }

    public synchronized int toChannelIndex(int token) {
        return token >= 0 && token < channelMap.size() ? channelMap.get(token).channel : -1;
    }

    public synchronized int toSessionIndex(int token) {
        return token >= 0 && token < channelMap.size() ? channelMap.get(token).session : -1;
    }

    public synchronized int getTotalChannelCount() {
        return channelMap.size();
    }

    /**
     * The live map, indexed by token; it grows when a device session connects.
     */
    public List<Channel> getChannelMap() {
        return channelMap;
    }

    public List<String> getChannelNames() {
        return channelNames;
    }

    /**
     * The features every connected session has; none without a connected session.
     */
    public synchronized SessionInfo getSessionInfo() {
        // Starts with every bit set so that ANDing keeps only the bits common to all connected
        // sessions; for example, 0x103 and 0x101 give 0x101.
        int features = -1;
        for (BaseSession session : sessions) {
            if (session.isConnected()) {
                features &= session.getSessionInfo().getFeatures();
            }
        }
        // -1 means no session was connected, which reports no features.
        return new SessionInfo(features == -1 ? 0 : features);
    }
}
