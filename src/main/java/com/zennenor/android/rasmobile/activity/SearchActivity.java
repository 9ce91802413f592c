/*
 * Plays back a site's recordings through an RSearcher. onCreate resolves the site from the intent
 * extras, either by site key from the device store or from the temporal site, and connects on a
 * background thread because connect blocks. On onConnected it selects a single camera and starts
 * playback, and onPlayed reports the position in a status line. The searcher is released on Back
 * or on destroy, whichever happens first.
 */
package com.zennenor.android.rasmobile.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.zennenor.android.rasmobile.data.DeviceStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRecordBase;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.searcher.RSearcher;
import com.zennenor.android.redx.searcher.RSearcherListener;

import java.util.Locale;

/**
 * Plays a site's recordings: connects a searcher to the site, selects the initial camera and
 * plays it. Back releases the searcher.
 */
public class SearchActivity extends BaseActivity implements RSearcherListener {
    private TextView statusView = null;
    private RSearcher searcher = null;
    private SiteInfo site = null;
    /**
     * Zero-based camera index from the INITIAL_CAMERA extra; 0 when the extra is missing.
     */
    private int initialCamera = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        setContentView(statusView);

        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        if (extras != null) {
            initialCamera = extras.getInt("INITIAL_CAMERA", 0);
            String hostType = extras.getString("HOST_INFO_TYPE");
            // Compared without regard to case; a missing HOST_INFO_TYPE matches neither origin and
            // leaves site null.
            if (SiteRecordBase.RecordOrigin.DEVICE.name().equalsIgnoreCase(hostType)) {
                site = DeviceStore.getInstance().findDevice(extras.getString("SITE_INFO_SITEKEY"));
            } else if (SiteRecordBase.RecordOrigin.TEMPORAL_DEVICE.name().equalsIgnoreCase(hostType)) {
                site = TemporalSiteInfo.getInstance().getSiteInfo();
            }
        }
        // Without a resolved site the screen only shows "-" and no searcher is created.
        if (site == null) {
            statusView.setText("-");
            return;
        }
        setTitle(site.getTitle());
        searcher = new RSearcher();
        searcher.setListener(this);
        // Copied into final locals so the thread uses this searcher and site even if the fields
        // change later.
        final RSearcher connecting = searcher;
        final SiteInfo target = site;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The first argument is 1 when the site uses VRNS and 0 otherwise.
                final int result = connecting.connect(target.isUsedVrns() ? 1 : 0, target.getAddress(), target.getSearchPort(),
                        target.getName(), target.getPassword(), target.isUnity(), false);
                // A negative result means the connection failed, and the result number is
                // formatted into the message.
                if (result < 0) {
                    showStatus(getString(com.pacom.android.apdrmobile.R.string.RS_CONNECTION_FAILED, result));
                }
            }
        }, "Search").start();
    }

    private void showStatus(final String text) {
        // Posted to the UI thread because callers include the connect thread.
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(text);
            }
        });
    }

    public RSearcher getSearcher() {
        return searcher;
    }

    @Override
    public void onConnected(int cameraCount) {
        // Selects only the initial camera; for example 4 cameras with initialCamera 2 gives false,
        // false, true, false, and an index of 4 or more selects none.
        boolean[] cameras = new boolean[cameraCount];
        if (initialCamera < cameraCount) {
            cameras[initialCamera] = true;
        }
        searcher.setCameraList(cameras);
        searcher.play();
    }

    @Override
    public void onDisconnected(int reason) {
        // Clears the status line.
        showStatus("");
    }

    @Override
    public void onPlayed(int camera, RDate date, RTime time) {
        // Cameras are shown one-based, so camera 0 on 5 March at 9:07:03 reads as the play label,
        // then 1: 0000-03-05 09:07:03 with the year filled in.
        showStatus(String.format(Locale.US, "%s %d: %04d-%02d-%02d %02d:%02d:%02d",
                getString(com.pacom.android.apdrmobile.R.string.RS_PLAY), camera + 1,
                date.year, date.month, date.day, time.hour, time.minute, time.second));
    }

    @Override
    public void onBackPressed() {
        if (searcher != null) {
            // Nulling the field after release keeps onDestroy from releasing it a second time.
            searcher.release();
            searcher = null;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (searcher != null) {
            searcher.release();
            searcher = null;
        }
        super.onDestroy();
    }
}
