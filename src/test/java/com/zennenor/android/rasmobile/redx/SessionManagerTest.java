/*
 * Tests SessionManager across several recorders. A layout maps each of its cameras, in order, to a
 * token that names a session and a channel, and selection, level, events and usage go through that
 * mapping. setUp stages the standard sites and writes layout "Mixed" with Main Office channel 0,
 * Warehouse channel 3 and Main Office channel 2, so tokens 0 to 2 follow that order.
 */
package com.zennenor.android.rasmobile.redx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zennenor.android.rasmobile.activity.WatchTestSupport;
import com.zennenor.android.rasmobile.data.LayoutStore;
import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {
    /**
     * The shared singleton; recorders() in setUp disconnects it before each test.
     */
    private final SessionManager manager = SessionManager.getInstance();

    @Before
    public void setUp() throws Exception {
        WatchTestSupport.standardSites();
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), LayoutStore.FILE_NAME).toPath(),
                "[LAYOUT]\nTITLE=Mixed\nCAMERA=Main Office:0\nCAMERA=Warehouse:3\nCAMERA=Main Office:2\n[/LAYOUT]\n".getBytes("UTF-8"));
    }

    private LayoutStore.LayoutInfo layout() {
        return LayoutStore.getInstance().findLayout("Mixed");
    }

    @Test
    public void aLayoutConnectsWhenAnyOfItsSessionsDoes() throws Exception {
        // The layout needs two sessions and returns 0 when at least one of them connects,
        // reporting partial sessions when only one does.
        assertEquals(0, manager.connect(layout()));
        assertEquals(2, manager.getConnectedCount());
        assertTrue(manager.isMultiSession());
        WatchTestSupport.sites(WatchTestSupport.site("Main Office", "127.0.0.1", "1234"),
                WatchTestSupport.site("Warehouse", "127.0.0.2", "wrong"));
        assertEquals(0, manager.connect(layout()));
        assertTrue(manager.hasPartialSessions());
        WatchTestSupport.sites(WatchTestSupport.site("Main Office", "127.0.0.1", "wrong"),
                WatchTestSupport.site("Warehouse", "127.0.0.2", "wrong"));
        // When every session fails the result is -1. A single device with a wrong password returns
        // -2, and a null target returns -1.
        assertEquals(-1, manager.connect(layout()));
        assertEquals(-2, manager.connect(com.zennenor.android.rasmobile.data.DeviceStore.getInstance().findDevice("Warehouse")));
        assertEquals(-1, manager.connect(null));
    }

    @Test
    public void tokensMapTheLayoutCamerasToTheirSessionsAndChannels() {
        manager.connect(layout());
        assertEquals(3, manager.getTotalChannelCount());
        // Main Office holds tokens 0 and 2. Warehouse channel 0 is not in the layout, so it has no
        // token. Token 1 is Warehouse channel 3, and token 7 lies beyond the three tokens.
        assertEquals(Arrays.asList(0, 2), manager.getTokens(0));
        assertEquals(2, manager.toToken(0, 2));
        assertEquals(-1, manager.toToken(1, 0));
        assertEquals(1, manager.toSessionIndex(1));
        assertEquals(3, manager.toChannelIndex(1));
        assertEquals(-1, manager.toChannelIndex(7));
        assertTrue(manager.setLevel(1, 5));
        // The level is sent to the recorder on the channel the token maps to; replaceAll keeps
        // only the last logged line.
        assertEquals("level 3 5", WatchTestSupport.commands("127.0.0.2").replaceAll("(?s).*\n", ""));
    }

    @Test
    public void selectionSendsEachSessionAFullMaskOfItsOwnChannels() {
        manager.connect(layout());
        WatchTestSupport.commands("127.0.0.1");
        WatchTestSupport.commands("127.0.0.2");
        // Token 1 becomes channel 3 on Warehouse and token 2 becomes channel 2 on Main Office.
        // Each recorder gets a mask as long as its own channel count, and the current index is the
        // first selected token.
        assertTrue(manager.selectChannels(new boolean[]{false, true, true}));
        assertEquals(1, manager.getCurrentIndex());
        assertEquals("select [false, false, true, false]", WatchTestSupport.commands("127.0.0.1"));
        assertTrue(WatchTestSupport.commands("127.0.0.2").startsWith("select [false, false, false, true, false"));
        // With nothing selected the current index is -1. Mute, a null mask and network usage all
        // return false for a layout.
        assertTrue(manager.selectChannels(new boolean[3]));
        assertEquals(-1, manager.getCurrentIndex());
        assertFalse(manager.setMuted(true));
        assertFalse(manager.selectChannels(null));
        assertFalse(manager.applyNetworkUsage(new RNetworkUsage()));
    }

    @Test
    public void anEventMakesItsCameraActiveOnce() {
        manager.connect(layout());
        ChannelStatusTracker tracker = manager.getStatusTracker();
        // An event on Main Office channel 2 marks token 2 active and sets its status bit; setting
        // it active again reports no change.
        manager.onEventReceived(0, 2, new RString(), null, 0, null, null);
        assertEquals(EventStatus.ACTIVE, tracker.getEventState(2));
        assertEquals(ChannelStatusTracker.STATUS_EVENT, tracker.getCameraStatus()[2] & ChannelStatusTracker.STATUS_EVENT);
        assertFalse(tracker.setEventState(2, EventStatus.ACTIVE));
        // Main Office channel 3 is not in the layout, so its event changes nothing.
        manager.onEventReceived(0, 3, new RString(), (RDateTime) null, 0, null, null);
        assertEquals(EventStatus.NONE, tracker.getEventState(3));
    }

    @Test
    public void aSingleDeviceMeasuresItsNetworkUsageAndKnowsItsAuthority() {
        // A single device reports network usage equal to the stub's sent bytes, and disconnecting
        // clears its sessions and audio authority.
        manager.connect(com.zennenor.android.rasmobile.data.DeviceStore.getInstance().findDevice("Main Office"));
        manager.selectChannels(new boolean[]{true, false, false, false});
        RNetworkUsage usage = new RNetworkUsage();
        assertTrue(manager.applyNetworkUsage(usage));
        assertEquals(WatchTestSupport.recorder("127.0.0.1").bytesSent, usage.getTotalBytes());
        assertTrue(manager.hasAudioAuthority());
        assertTrue(manager.hasAlarmControl());
        assertFalse(manager.isLimitedSession());
        assertTrue(manager.setEnabled(1, false));
        manager.disconnect();
        assertFalse(manager.hasActiveSessions());
        assertFalse(manager.hasAudioAuthority());
    }
}
