/*
 * Exercises how WatchActivity opens and loses recorder sessions, using the site and recorder
 * fixtures from WatchTestSupport. Tests cover a good login, a wrong password, an unknown site key,
 * a link dropped through ShadowRWatcher, closing a layout with back, pause, the idle timer on
 * mobile data, and a layout over two recorders where one login fails. State is read from
 * SessionManager, toasts, the NetworkBaseActivity log and a text dump of the window.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.redx.SessionManager;
import com.zennenor.android.stubs.AppDriver;
import com.zennenor.android.stubs.ShadowRWatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WatchConnectionTest {
    @Before
    public void setUp() throws Exception {
        WatchTestSupport.standardSites();
    }

    private static String screen(WatchActivity watch) {
        return AppDriver.dump(watch.getWindow().getDecorView());
    }

    @Test
    public void aStoredSiteConnectsAndShowsItsCameras() {
        WatchActivity watch = WatchTestSupport.open("Main Office").get();
        // Connection 1 is the first session's number, the same one named in the closed-connection
        // log below.
        assertTrue(watch.isConnectionEstablished(1));
        assertTrue(SessionManager.getInstance().hasActiveSessions());
        assertTrue(screen(watch).startsWith("Main Office\nVideo\nLobby 640x480"));
        // The click and idle bring up the list of every camera of the site with its size, in
        // device order.
        watch.findViewById(11213211).performClick();
        WatchTestSupport.idle(300);
        assertTrue(screen(watch).contains("Lobby 640x480 [1]\nGate 640x480 [1]\nYard 640x480 [1]\nOffice 640x480\n"));
    }

    @Test
    public void aWrongPasswordReportsTheFailure() throws Exception {
        WatchTestSupport.sites(WatchTestSupport.site("Main Office", "127.0.0.1", "wrong"));
        WatchActivity watch = WatchTestSupport.open("Main Office").get();
        assertFalse(watch.isConnectionEstablished(1));
        assertEquals("Cannot connect to the site (0).", ShadowToast.getTextOfLatestToast());
        // A failed login leaves no session behind.
        assertFalse(SessionManager.getInstance().hasActiveSessions());
    }

    @Test
    public void anUnknownSiteClosesTheScreen() {
        // A key with no stored site finishes the activity during setup; destroy takes it through
        // the rest of its lifecycle.
        ActivityController<WatchActivity> controller = WatchTestSupport.open("Nowhere");
        assertTrue(controller.get().isFinishing());
        controller.destroy();
    }

    private static void layout() throws Exception {
        // Pairs Main Office channel 0 with Warehouse channel 3, so opening this layout needs one
        // session per recorder.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "layouts.txt").toPath(),
                "[LAYOUT]\nTITLE=Entrances\nCAMERA=Main Office:0\nCAMERA=Warehouse:3\n[/LAYOUT]\n".getBytes("UTF-8"));
    }

    @Test
    public void aDroppedLinkIsReportedWithItsReasonAndAUserCloseOfALayoutFinishesQuietly() throws Exception {
        WatchActivity watch = WatchTestSupport.open("Main Office").get();
        // Closes every link to that address with reason 5; the screen stays open, shows a toast
        // and logs the reason.
        ShadowRWatcher.dropLinks("127.0.0.1", 5);
        WatchTestSupport.idle(100);
        assertEquals("The connection is closed.", ShadowToast.getTextOfLatestToast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NetworkBaseActivity");
        assertEquals("connection 1 closed, reason 5, link dropped", logs.get(logs.size() - 1).msg);
        assertFalse(watch.isConnectionEstablished(1));
        assertFalse(watch.isFinishing());

        // Cleared so that any toast seen later could only come from the layout close.
        ShadowToast.reset();
        layout();
        WatchActivity again = WatchTestSupport.open("Entrances", "LAYOUT").get();
        // Back on a layout counts as the user's own close: no toast appears and every session
        // ends.
        again.onBackPressed();
        WatchTestSupport.idle(100);
        assertTrue(again.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(SessionManager.getInstance().isUserClosing());
        assertFalse(SessionManager.getInstance().hasActiveSessions());
    }

    @Test
    public void pauseFinishesAndTheVideoTitleGoesHome() {
        ActivityController<WatchActivity> controller = WatchTestSupport.open("Main Office");
        // Pausing finishes the watch screen instead of leaving it connected in the background.
        controller.pause();
        assertTrue(controller.get().isFinishing());

        WatchActivity watch = WatchTestSupport.open("Warehouse").get();
        // Child 1 of that container is the video title; tapping it starts SiteListActivity and
        // finishes this screen.
        android.view.View video = ((android.view.ViewGroup) watch.findViewById(11210100)).getChildAt(1);
        video.performClick();
        assertEquals(SiteListActivity.class.getName(), shadowOf(watch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(watch.isFinishing());
    }

    @Test
    public void onMobileDataTheScreenLeavesAfterTheIdleMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        // With auto-leave set to 1 minute and the active network marked as mobile, idling 61 s
        // passes the limit and the screen finishes with result code 11218126.
        app.getSharedPreferences(AppSettings.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(AppSettings.KEY_AUTO_LEAVE_MINUTES, 1).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        WatchActivity watch = WatchTestSupport.open("Main Office").get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(watch.isFinishing());
        assertEquals(11218126, shadowOf(watch).getResultCode());
    }

    @Test
    public void aLayoutOverTwoRecordersOpensTwoSessions() throws Exception {
        layout();
        WatchActivity watch = WatchTestSupport.open("Entrances", "LAYOUT").get();
        assertEquals(2, SessionManager.getInstance().getSessionCount());
        assertEquals(2, SessionManager.getInstance().getConnectedCount());
        // A layout camera index maps to a session and a device channel: layout camera 1 is session
        // 1, channel 3, matching the Warehouse:3 line.
        assertEquals(1, SessionManager.getInstance().toSessionIndex(1));
        assertEquals(3, SessionManager.getInstance().toChannelIndex(1));
        watch.findViewById(11213211).performClick();
        WatchTestSupport.idle(300);
        assertTrue(screen(watch).contains("Lobby 640x480 [1]\nCamera 2 1280x720 [1]\n"));

        // Rebuilt fixtures give Warehouse a wrong password; the layout still opens, with only the
        // Main Office session connected and its camera shown.
        WatchTestSupport.recorders(WatchTestSupport.LOBBY, WatchTestSupport.WAREHOUSE);
        WatchTestSupport.sites(WatchTestSupport.site("Main Office", "127.0.0.1", "1234"),
                WatchTestSupport.site("Warehouse", "127.0.0.2", "wrong"));
        watch = WatchTestSupport.open("Entrances", "LAYOUT").get();
        assertTrue(watch.isConnectionEstablished(1));
        assertEquals(1, SessionManager.getInstance().getConnectedCount());
        assertTrue(screen(watch).contains("\nLobby 640x480 [1]\n"));
    }
}
