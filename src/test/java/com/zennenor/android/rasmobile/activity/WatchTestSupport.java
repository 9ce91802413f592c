/*
 * Stages recorder stubs and stored sites the way a real run finds them, then launches
 * WatchActivity under Robolectric on one of those sites. recorders() first tears down the shared
 * SessionManager and then loads one recorder per argument line; sites() overwrites the DeviceStore
 * file with the given sites' export text. open() needs both done first: it starts the activity and
 * waits until a connection or a toast appears. commands() drains a recorder's command log, so each
 * call returns only what arrived since the previous one, and find() locates views by type for
 * assertions.
 */
package com.zennenor.android.rasmobile.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.zennenor.android.rasmobile.activity.view.VideoScreen;

import com.zennenor.android.rasmobile.data.DeviceStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.redx.SessionManager;
import com.zennenor.android.stubs.AppDriver;
import com.zennenor.android.stubs.Recorders;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Places recorders and sites as a run does, and opens the watch screen on a site.
 */
public final class WatchTestSupport {
    /**
     * A four-camera recorder written as semicolon-separated key=value settings for Recorders.load,
     * with named cameras, audio, alarm outputs and a recording list.
     */
    public static final String LOBBY = "address=127.0.0.1;user=admin;password=1234;cameras=4;names=Lobby,Gate,Yard,Office;"
            + "ptz=0x207,0,0,0;features=0x31F;audioIn=1,0,0,0;audioOut=1,0,0,0;audioFormat=16000,1,16;alarmOut=1,2,3;beep=1;"
            + "recording=2026-12-01 10:30:00;recordingChannels=0,1,2";
    /**
     * A sixteen-camera recorder whose satellites list gives two names, so opening it offers a
     * satellite choice with "Quad" at index 1.
     */
    public static final String WAREHOUSE = "address=127.0.0.2;user=admin;password=abcd;cameras=16;features=0x300;recordingChannels=3;"
            + "resolution=1280x720;satellites=Full,Quad";

    /**
     * Static helpers only; never instantiated.
     */
    private WatchTestSupport() {
    }

    /**
     * Closes what an earlier screen left open, as its own close would have, and loads the recorders.
     */
    public static void recorders(String... lines) throws Exception {
        // The listener is detached before disconnecting, so whatever the teardown reports reaches
        // no screen left over from an earlier test.
        SessionManager.getInstance().setListener(null);
        SessionManager.getInstance().resume();
        SessionManager.getInstance().disconnect();
        // Each argument becomes one line of a fresh temp file, and Recorders.load reads the whole
        // file.
        File file = File.createTempFile("recorders", ".txt");
        Files.write(file.toPath(), String.join("\n", lines).getBytes("UTF-8"));
        Recorders.load(file.getPath());
    }

    /**
     * Concatenates the sites' export blocks in the given order and overwrites the store file, so
     * only these sites remain stored afterwards.
     */
    public static void sites(SiteInfo... sites) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StringBuilder text = new StringBuilder();
        for (SiteInfo site : sites) {
            text.append(site.toExportString(app));
        }
        Files.write(DeviceStore.getFile(app).toPath(), text.toString().getBytes("UTF-8"));
    }

    /**
     * Uses the fixed user "admin", the ports 8016, 10019 and 8116, and an empty MAC text, which
     * has the wrong length and so counts as no MAC.
     */
    public static SiteInfo site(String title, String address, String password) {
        return SiteInfo.create(title, "admin", password, address, "", false, 8016, 10019, 8116, false);
    }

    /**
     * The standard pair: "Main Office" at the 4-camera PTZ recorder, "Warehouse" at the 16-camera one.
     */
    public static void standardSites() throws Exception {
        // Recorders go first because recorders() disconnects the session, and the sites are
        // written after that against the recorders now loaded.
        recorders(LOBBY, WAREHOUSE);
        sites(site("Main Office", "127.0.0.1", "1234"), site("Warehouse", "127.0.0.2", "abcd"));
    }

    /**
     * setup() drives the activity through create, start and resume. The wait ends after at most
     * 5000 ms, either on a connection or on any toast, which a failed connect shows. The 300 ms
     * idle then lets posted UI work finish. The controller is returned even if the wait timed out.
     */
    public static ActivityController<WatchActivity> open(String siteKey, String hostType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WatchActivity.class);
        intent.putExtra("SITE_INFO_SITEKEY", siteKey);
        intent.putExtra("HOST_INFO_TYPE", hostType);
        final ActivityController<WatchActivity> controller = Robolectric.buildActivity(WatchActivity.class, intent).setup();
        AppDriver.waitFor(() -> controller.get().isConnectionEstablished(1) || ShadowToast.getTextOfLatestToast() != null, 5000);
        idle(300);
        return controller;
    }

    /**
     * Opens the site as a device, the host type every test here uses.
     */
    public static ActivityController<WatchActivity> open(String siteKey) {
        return open(siteKey, "DEVICE");
    }

    /**
     * The condition never holds, so every call waits the full number of milliseconds.
     */
    public static void idle(long ms) {
        AppDriver.waitFor(() -> false, ms);
    }

    public static Recorders.Recorder recorder(String address) {
        return Recorders.find(address);
    }

    /**
     * The recorder's commands since the last call, one string.
     */
    public static String commands(String address) {
        // The list is locked so that joining and clearing happen as one step against commands
        // appended in between. An empty log yields an empty string.
        Recorders.Recorder recorder = Recorders.find(address);
        synchronized (recorder.commands) {
            String text = String.join("\n", recorder.commands);
            recorder.commands.clear();
            return text;
        }
    }

    /**
     * Depth-first and pre-order: the root itself counts, the first match in child order wins, and
     * null means no view of that type exists below the root.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) root).getChildCount(); ++index) {
                T found = find(((ViewGroup) root).getChildAt(index), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Searches the whole window from the decor view, because the video screen sits somewhere
     * inside the activity layout.
     */
    public static VideoScreen videoScreen(WatchActivity watch) {
        return find(watch.getWindow().getDecorView(), VideoScreen.class);
    }
}
