/*
 * Abstract base for one device connection: subclasses connect, disconnect and report their state
 * and features, while the group that made them reads all of that through this common type.
 */
package com.zennenor.android.rasmobile.redx;

import com.zennenor.android.rasmobile.data.SiteInfo;

import java.util.List;

/**
 * One connection to one device, owned by a SessionGroup.
 */
public abstract class BaseSession {
    /**
     * The device to connect to and, for a layout, the device channels it shows (null for all).
     */
    public static class Params {
        public final SiteInfo site;
        public final List<Integer> channels;
        /**
         * Package-private, so subclasses in this package can report connects and disconnects back
         * to the group that owns them.
         */
        final SessionGroup group;

        public Params(SessionGroup group, SiteInfo site, List<Integer> channels) {
            this.group = group;
            this.site = site;
            this.channels = channels;
        }
    }

    /**
     * The session's position in its group; channel map entries name their session by this number.
     */
    protected final int index;
    protected final Params params;

    protected BaseSession(int index, Params params) {
        this.index = index;
        this.params = params;
    }

    public abstract int connect();

    public abstract void disconnect();

    public abstract boolean isConnected();

    public abstract boolean isConnecting();

    public abstract SessionInfo getSessionInfo();
}
