/*
 * Base for screens that open device connections, each identified by an integer tracking id.
 * Subclasses implement opening and closing, and startConnection runs openConnection on a new named
 * thread. A subclass calls setConnectionEstablished when a link is up, and the established set,
 * guarded by the instance lock, makes sure onSessionDetached fires once per established
 * connection. This holds whether the connection ends through stopConnection or
 * reportDisconnection. An optional NatTypeProvider adds NAT details to the failure log.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.pacom.android.apdrmobile.R;
import com.zennenor.android.rasmobile.data.SiteRecordBase;
import com.zennenor.android.redx.RDisconnectInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * A screen that holds connections, each under a tracking id. Connecting runs on a thread of its
 * own, since the native connect blocks until the device answers.
 */
public abstract class NetworkBaseActivity extends BaseActivity {
    private static final String TAG = NetworkBaseActivity.class.getSimpleName();

    public interface NatTypeProvider {
        int fetchNatType();

        int fetchLocalNatType();
    }

    /**
     * Tracking ids of connections currently up; every read and write holds the instance lock.
     */
    private final Set<Integer> established = new HashSet<Integer>();
    private NatTypeProvider natTypeProvider = null;

    public abstract boolean openConnection(SiteRecordBase siteInfo, int trackingID);

    public abstract boolean closeConnection(int trackingID);

    public abstract void onConnectionClosed(int trackingID);

    protected void onSessionAttached() {
    }

    protected void onSessionDetached() {
    }

    public void startConnection(Context context, final int trackingID, final SiteRecordBase site) {
        // Returns at once; the thread name carries the tracking id, for example Connection-7.
        new Thread(new Runnable() {
            @Override
            public void run() {
                openConnection(site, trackingID);
            }
        }, "Connection-" + trackingID).start();
    }

    public void stopConnection(int trackingID) {
        // Close is requested before the id leaves the established set.
        closeConnection(trackingID);
        boolean wasEstablished;
        synchronized (this) {
            // remove returns true only if the id was present, so a second stop or a later
            // reportDisconnection for the same id does not fire onSessionDetached again.
            wasEstablished = established.remove(trackingID);
        }
        if (wasEstablished) {
            onSessionDetached();
        }
        // Called for every stop, including a connection that never became established.
        onConnectionClosed(trackingID);
    }

    protected void setConnectionEstablished(int trackingID) {
        synchronized (this) {
            established.add(trackingID);
        }
        // Called outside the lock, and again for an id already in the set.
        onSessionAttached();
    }

    public synchronized boolean isConnectionEstablished(int trackingID) {
        return established.contains(trackingID);
    }

    protected void setNatTypeProvider(NatTypeProvider provider) {
        natTypeProvider = provider;
    }

    /**
     * Unlike stopConnection, this does not call closeConnection or onConnectionClosed.
     */
    protected void reportDisconnection(int trackingID, int reason, RDisconnectInfo info) {
        Log.i(TAG, "connection " + trackingID + " closed, reason " + reason
                + (info != null ? ", " + info.getMessage() : ""));
        boolean wasEstablished;
        synchronized (this) {
            wasEstablished = established.remove(trackingID);
        }
        if (wasEstablished) {
            onSessionDetached();
        }
    }

    /**
     * Logs the NAT types that explain a failed connection and tells the user.
     */
    protected void reportConnectionFailure(int trackingID, final int method, RDisconnectInfo info) {
        // NAT types are logged only when a provider has been set.
        if (natTypeProvider != null) {
            Log.i(TAG, "connection " + trackingID + " failed, method " + method + ", NAT "
                    + natTypeProvider.fetchNatType() + ", local NAT " + natTypeProvider.fetchLocalNatType());
        }
        // Posted because failures may be reported from the connection thread, and a Toast must be
        // made on the UI thread.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(NetworkBaseActivity.this, getString(R.string.RS_CONNECTION_FAILED, method),
                        Toast.LENGTH_LONG).show();
            }
        });
    }
}
