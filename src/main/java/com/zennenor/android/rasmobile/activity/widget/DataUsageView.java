/*
 * Shows a delegate's received bytes, download speed and connection type as one text line. A
 * runnable posted to the view's message queue refreshes the line and posts itself again.
 * startUpdates begins that chain and stopUpdates ends it, and refresh may also be called directly
 * at any time.
 */
package com.zennenor.android.rasmobile.activity.widget;

import android.content.Context;
import android.text.format.Formatter;
import android.widget.TextView;

/**
 * A line with the bytes received, the download speed and the connection type, updated every
 * second from its delegate while updates run.
 */
public class DataUsageView extends TextView {
    public interface UpdateDelegate {
        long getReceivedBytes();

        float getDownloadSpeed();

        int getConnectionType();
    }

    private static final long INTERVAL_MS = 1000;

    private UpdateDelegate delegate = null;
    private boolean updating = false;
    /**
     * Reposts itself after each refresh only while updating is true, so clearing the flag ends the
     * chain even when a run is already queued.
     */
    private final Runnable updater = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (updating) {
                postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public DataUsageView(Context context) {
        super(context);
    }

    public void setDataUsageUpdateDelegate(UpdateDelegate updateDelegate) {
        delegate = updateDelegate;
    }

    public void startUpdates() {
        // The guard keeps a second start from launching a parallel chain that would refresh twice
        // per interval.
        if (!updating) {
            updating = true;
            post(updater);
        }
    }

    public void stopUpdates() {
        updating = false;
        removeCallbacks(updater);
    }

    /**
     * Connection type 1 is direct, 0 none, any other a relay mode.
     */
    public void refresh() {
        if (delegate == null) {
            return;
        }
        int type = delegate.getConnectionType();
        // For example, type 0 shows "-", 1 shows "Direct" and 3 shows "Relay 3". The speed is cast
        // to long, so 1023.9 bytes per second is formatted as 1023 bytes.
        String connection = type == 0 ? "-" : type == 1 ? "Direct" : "Relay " + type;
        setText(Formatter.formatShortFileSize(getContext(), delegate.getReceivedBytes()) + " | "
                + Formatter.formatShortFileSize(getContext(), (long) delegate.getDownloadSpeed()) + "/s | " + connection);
    }
}
