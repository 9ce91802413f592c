/*
 * Drives the audio feature of WatchActivity against the recorder at 127.0.0.1. Each test starts
 * with Main Office open, the command log drained and the audio button pressed, which leaves an
 * Audio mode dialog for choose to answer. The negative button selects camera audio on the pane's
 * own channel; the positive one selects NVR audio on channel 4. Assertions read the recorder's
 * command log, bytes played through ShadowAudioTrack, the pane text suffix and the talk button on
 * the PTZ bar.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.view.PtzButton;
import com.zennenor.android.rasmobile.activity.view.VideoScreen;
import com.zennenor.android.rasmobile.redx.SessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class WatchAudioTest {
    private WatchActivity watch;
    private VideoScreen screen;
    private PtzButton ptzButton;

    @Before
    public void setUp() throws Exception {
        WatchTestSupport.standardSites();
        watch = WatchTestSupport.open("Main Office").get();
        screen = WatchTestSupport.videoScreen(watch);
        ptzButton = WatchTestSupport.find(watch.getWindow().getDecorView(), PtzButton.class);
        // Reading the log here discards the connect traffic, so later assertions see only commands
        // sent after the audio button.
        WatchTestSupport.commands("127.0.0.1");
        watch.findViewById(11213112).performClick();
        // Lets the work posted by the click run, so the mode dialog is showing before a test calls
        // choose.
        WatchTestSupport.idle(100);
    }

    private void choose(int button) {
        // The title check guards against answering some other dialog that DialogManager may be
        // holding.
        AlertDialog mode = (AlertDialog) DialogManager.getInstance().getCurrent();
        assertEquals("Audio mode", shadowOf(mode).getTitle().toString());
        mode.getButton(button).performClick();
        WatchTestSupport.idle(100);
    }

    @Test
    public void cameraModeListensThenTalksAndTheAudioButtonEndsIt() throws Exception {
        AtomicInteger played = new AtomicInteger();
        // Counts bytes written to any AudioTrack; 3200 is what arrives during the idle that
        // follows choose.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        assertTrue(SessionManager.getInstance().isStreaming());
        choose(DialogInterface.BUTTON_NEGATIVE);
        // Camera mode requests the stream on channel 0 and then audio in on that same channel.
        assertEquals("audio stream 0\naudio in 0", WatchTestSupport.commands("127.0.0.1"));
        assertEquals(3200, played.get());
        // " L" marks a listening pane; after the talk press the suffix becomes " T".
        assertTrue(screen.getPaneText(0).endsWith(" L"));
        assertEquals(View.VISIBLE, ptzButton.getVisibility());

        // Granting RECORD_AUDIO first keeps this away from the denial path; the 200 ms idle gives
        // capture time to send bytes to the recorder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ptzButton.getChildAt(1).performClick();
        WatchTestSupport.idle(200);
        assertTrue(screen.getPaneText(0).endsWith(" T"));
        // Talking stops audio in before starting audio out, both on channel 0.
        assertEquals("audio in stop 0\naudio out 0", WatchTestSupport.commands("127.0.0.1"));
        assertTrue(WatchTestSupport.recorder("127.0.0.1").audioBytesReceived > 0);

        // A second press of the audio button ends the session: audio out stops, resume follows,
        // the pane text loses its suffix and the PTZ bar hides again.
        watch.findViewById(11213112).performClick();
        WatchTestSupport.idle(100);
        assertFalse(SessionManager.getInstance().isStreaming());
        assertEquals("Lobby 640x480 [1]", screen.getPaneText(0));
        assertEquals(View.GONE, ptzButton.getVisibility());
        assertTrue(WatchTestSupport.commands("127.0.0.1").startsWith("audio out stop 0\nresume"));
    }

    @Test
    public void aDeniedMicrophoneShowsItsDialogAndTalksToNobody() {
        // Nothing is granted in this test, so Robolectric reports RECORD_AUDIO as denied.
        choose(DialogInterface.BUTTON_NEGATIVE);
        WatchTestSupport.commands("127.0.0.1");
        // Clearing makes the latest dialog the one raised by the talk press rather than the mode
        // dialog.
        ShadowAlertDialog.reset();
        ptzButton.getChildAt(1).performClick();
        WatchTestSupport.idle(100);
        assertEquals("Permission denied", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // An empty log shows that neither audio in stop nor audio out was sent.
        assertEquals("", WatchTestSupport.commands("127.0.0.1"));
        assertEquals(0, WatchTestSupport.recorder("127.0.0.1").audioBytesReceived);
    }

    private void toggleAudio() {
        watch.findViewById(11213112).performClick();
        WatchTestSupport.idle(100);
    }

    @Test
    public void nvrModeListensAndTalksOnTheRecordersExtraChannel() {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // NVR listens on channel 4 while the stream request still names pane channel 0; the button
        // switches to NVR mode and the pane gets no " L".
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals("audio stream 0\naudio in 4", WatchTestSupport.commands("127.0.0.1"));
        assertEquals(3200, played.get());
        assertEquals(PtzButton.Mode.NVR, ptzButton.getType());
        assertFalse(screen.getPaneText(0).endsWith(" L"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ptzButton.getChildAt(1).performClick();
        WatchTestSupport.idle(200);
        assertEquals("audio in stop 4\naudio out 4", WatchTestSupport.commands("127.0.0.1"));
        assertTrue(WatchTestSupport.recorder("127.0.0.1").audioBytesReceived > 0);
        toggleAudio();
        assertEquals("audio out stop 4\nresume", WatchTestSupport.commands("127.0.0.1"));
    }

    @Test
    public void aLayoutCameraListensAndTalksByItsOwnChannel() throws Exception {
        // Moves both audio flags from the first entry to the third in Main Office's per-camera
        // lists, so only channel 2 has audio.
        WatchTestSupport.recorders(WatchTestSupport.LOBBY.replace("audioIn=1,0,0,0;audioOut=1,0,0,0",
                "audioIn=0,0,1,0;audioOut=0,0,1,0"));
        // A layout whose only camera is Main Office channel 2; the commands below use that device
        // channel, not the pane index 0.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "layouts.txt").toPath(),
                "[LAYOUT]\nTITLE=Yard\nCAMERA=Main Office:2\n[/LAYOUT]\n".getBytes("UTF-8"));
        watch = WatchTestSupport.open("Yard", "LAYOUT").get();
        // Drains the connect traffic of this second watch screen before its audio button is
        // pressed.
        WatchTestSupport.commands("127.0.0.1");
        ptzButton = WatchTestSupport.find(watch.getWindow().getDecorView(), PtzButton.class);
        toggleAudio();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("audio stream 2\naudio in 2", WatchTestSupport.commands("127.0.0.1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ptzButton.getChildAt(1).performClick();
        WatchTestSupport.idle(200);
        assertEquals("audio in stop 2\naudio out 2", WatchTestSupport.commands("127.0.0.1"));
    }

    @Test
    public void aSecondAudioSessionStartsAfterTheFirstEnds() {
        choose(DialogInterface.BUTTON_POSITIVE);
        toggleAudio();
        // Ending NVR listening sends audio in stop 4 and resume, with no audio out stop because
        // talk never started.
        assertEquals("audio stream 0\naudio in 4\naudio in stop 4\nresume", WatchTestSupport.commands("127.0.0.1"));
        toggleAudio();
        // The mode dialog appears again, so the ended session left nothing that blocks a new one.
        choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals("audio stream 0\naudio in 4", WatchTestSupport.commands("127.0.0.1"));
        toggleAudio();
        // One toggle ends the session and the next reopens the dialog; endsWith is used because
        // the log also holds the previous stop and resume.
        toggleAudio();
        choose(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(WatchTestSupport.commands("127.0.0.1").endsWith("audio stream 0\naudio in 0"));
        assertTrue(screen.getPaneText(0).endsWith(" L"));
    }
}
