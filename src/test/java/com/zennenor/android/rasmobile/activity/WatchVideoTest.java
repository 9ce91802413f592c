/*
 * Drives WatchActivity's video screen against the staged recorders and checks page layouts, the
 * page dialog, double-tap and back navigation, the aspect-ratio toggle, the landscape long-press
 * menu, pinch zoom, the fisheye satellite choice and the data-usage readout. Each test opens a
 * site through the local open(), which resets dialogs and drains both recorders' command logs.
 * Assertions therefore see only what the test itself caused. Gestures reach the screen's private
 * page listener or scale delegate through reflection rather than through synthetic touch events.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.RectF;

import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;
import com.zennenor.android.rasmobile.activity.screen.PageController;
import com.zennenor.android.rasmobile.activity.screen.ScaleDelegate;
import com.zennenor.android.rasmobile.activity.view.VideoScreen;
import com.zennenor.android.rasmobile.activity.widget.DataUsageView;
import com.zennenor.android.stubs.ShadowRRenderer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest {
    /**
     * Both fields are replaced on every open(), so a test that opens a second site works with the
     * new screen from then on.
     */
    private WatchActivity watch;
    private VideoScreen screen;

    @Before
    public void setUp() throws Exception {
        WatchTestSupport.standardSites();
    }

    /**
     * Dialogs and commands produced while connecting are discarded here, so later checks of the
     * latest dialog or of commands start from nothing.
     */
    private void open(String site) {
        watch = WatchTestSupport.open(site).get();
        screen = WatchTestSupport.videoScreen(watch);
        ShadowAlertDialog.reset();
        WatchTestSupport.commands("127.0.0.1");
        WatchTestSupport.commands("127.0.0.2");
    }

    /**
     * The 300 ms idle lets handlers posted by the click run before the test asserts.
     */
    private void click(int viewId) {
        watch.findViewById(viewId).performClick();
        WatchTestSupport.idle(300);
    }

    /**
     * Reads the screen's private "listener" field so the tests can fire double tap, long press and
     * aspect toggle directly.
     */
    private PageController.Listener pages() {
        return ReflectionHelpers.getField(screen, "listener");
    }

    @Test
    public void pageTypesPagesTheLayoutDialogAndBackAfterADoubleTap() {
        // Warehouse has sixteen cameras, starts on page type 0 (one pane) and offers all four
        // types.
        open("Warehouse");
        assertEquals(0, screen.getPageType());
        assertEquals(Arrays.asList(0, 1, 2, 3), screen.getAvailablePageTypes());
        // Indexed by page type: type 1 shows 4 panes, type 2 shows 9 and type 3 shows 16.
        int[] capacity = {1, 4, 9, 16};
        for (int type = 1; type <= 3; ++type) {
            // The type buttons have consecutive ids, so 11213210 + type picks the button for that
            // type.
            click(11213210 + type);
            assertEquals(type, screen.getPageType());
            assertEquals(capacity[type], screen.getCameraListInCurrentPage().length);
        }
        // Back on type 1, the first page selects only channels 0 to 3 out of the sixteen.
        click(11213211);
        assertTrue(WatchTestSupport.commands("127.0.0.2").endsWith(
                "select [true, true, true, true, false, false, false, false, false, false, false, false, false, false, false, false]"));
        // With 4 panes per page, 16 cameras make 4 page entries, and entry 2 starts at pane 2 × 4
        // = 8.
        click(11213111);
        AlertDialog pagesDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(4, pagesDialog.getListView().getCount());
        shadowOf(pagesDialog).clickOnItem(2);
        assertEquals(8, screen.getFirstPaneInCurrentPage());

        // Double-tapping pane 9 switches to single view on camera 9. The first back restores the
        // 2x2 page at pane 8 without finishing, and only the second back finishes the activity.
        pages().onDoubleTap(9);
        assertEquals(0, screen.getPageType());
        assertEquals(9, screen.getFirstCameraInCurrentPage());
        watch.onBackPressed();
        assertEquals(1, screen.getPageType());
        assertEquals(8, screen.getFirstPaneInCurrentPage());
        assertFalse(watch.isFinishing());
        watch.onBackPressed();
        assertTrue(watch.isFinishing());
    }

    @Test
    public void aPartlyFilledLastPageStillListsThePagesOfItsType() throws Exception {
        // With nine cameras, a 2x2 layout gives pages at panes 0, 4 and 8, so the last page holds
        // only camera 9 and is still listed.
        WatchTestSupport.recorders(WatchTestSupport.LOBBY.replace("cameras=4", "cameras=9"), WatchTestSupport.WAREHOUSE);
        open("Main Office");
        click(11213211);
        click(11213111);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(8, screen.getFirstPaneInCurrentPage());
        click(11213111);
        AlertDialog pagesDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The third entry, which is the page just chosen, is labelled "Camera 9 *".
        assertEquals("Camera 9 *", shadowOf(pagesDialog).getItems()[2].toString());
        shadowOf(pagesDialog).clickOnItem(1);
        assertEquals(4, screen.getFirstPaneInCurrentPage());
    }

    @Test
    public void aspectToggleToastsAndTheLandscapeActionMenu() {
        open("Warehouse");
        // The screen is laid out at 3/4 of its width in height, while the camera rectangle keeps a
        // 9:16 video height, checked to within one pixel.
        assertEquals(screen.getWidth() * 3 / 4, screen.getHeight());
        RectF kept = new RectF(ShadowRRenderer.cameraRects.get(0));
        assertEquals(screen.getWidth() * 9 / 16f, kept.height(), 1);
        // The first toggle stretches the camera to the whole screen and toasts "Screen ratio"; the
        // second restores the kept rectangle and toasts "Video ratio".
        pages().onAspectRatioToggle(0, 0);
        assertEquals("Screen ratio", ShadowToast.getTextOfLatestToast());
        assertEquals(new RectF(0, 0, screen.getWidth(), screen.getHeight()), ShadowRRenderer.cameraRects.get(0));
        pages().onAspectRatioToggle(0, 0);
        assertEquals("Video ratio", ShadowToast.getTextOfLatestToast());
        assertEquals(kept, ShadowRRenderer.cameraRects.get(0));

        open("Main Office");
        // In portrait a long press opens no menu.
        pages().onLongPress(0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

        // The landscape qualifier applies only to activities created after it, hence the reopen.
        RuntimeEnvironment.setQualifiers("+land");
        open("Main Office");
        pages().onLongPress(0);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Search", "Capture", "1 x 1", "2 x 2", "Audio"),
                Arrays.asList(shadowOf(menu).getItems()).subList(0, 5).stream().map(Object::toString).collect(java.util.stream.Collectors.toList()));
        // Item 3, "2 x 2", switches to page type 1.
        shadowOf(menu).clickOnItem(3);
        assertEquals(1, screen.getPageType());
    }

    /**
     * True only if every listed view is shown, and true when no ids are given.
     */
    private boolean shown(int... viewIds) {
        boolean all = true;
        for (int viewId : viewIds) {
            all &= watch.findViewById(viewId).isShown();
        }
        return all;
    }

    @Test
    public void pinchZoomHidesTheControlsUntilBackResetsIt() {
        // The four control views are visible before the pinch and hidden while zoomed.
        open("Main Office");
        ScaleDelegate scale = ReflectionHelpers.getField(screen, "scaleDelegate");
        assertTrue(shown(11213110, 11213111, 11213112, 11213114));
        // Each zoom change sends a motion command to the Main Office recorder: zooming sends
        // "motion 0 1" and back sends "motion 0 2" while leaving the activity open.
        assertTrue(scale.onScale(new TouchPoint(10, 10), new TouchPoint(50, 50)));
        WatchTestSupport.idle(50);
        assertEquals("motion 0 1", WatchTestSupport.commands("127.0.0.1"));
        assertTrue(screen.isZoomed());
        for (int viewId : new int[]{11213110, 11213111, 11213112, 11213114}) {
            assertFalse(shown(viewId));
        }
        watch.onBackPressed();
        WatchTestSupport.idle(50);
        assertFalse(screen.isZoomed());
        assertFalse(watch.isFinishing());
        assertTrue(shown(11213110, 11213111, 11213112, 11213114));
        assertEquals("motion 0 2", WatchTestSupport.commands("127.0.0.1"));

        // Button 11213113 sends "motion 0 3" on its first click.
        click(11213113);
        assertEquals("motion 0 3", WatchTestSupport.commands("127.0.0.1"));
        click(11213113);
        scale.onScale(new TouchPoint(10, 10), new TouchPoint(50, 50));
        click(11213360);
        assertFalse(screen.isZoomed());
        click(11213360);
        // The three commands logged since the last drain come back in order, one per line.
        assertEquals("motion 0 2\nmotion 0 1\nmotion 0 2", WatchTestSupport.commands("127.0.0.1"));
    }

    @Test
    public void fisheyeSatelliteNamesLeadToTheChosenView() {
        // Opening Warehouse shows its satellite names in a dialog held by DialogManager, so no
        // click is needed to reach it.
        open("Warehouse");
        AlertDialog satellites = (AlertDialog) com.zennenor.android.rasmobile.activity.dialog.DialogManager.getInstance().getCurrent();
        assertEquals("Quad", shadowOf(satellites).getItems()[1].toString());
        // Choosing index 1 sends "satellite 0 1", and the recorder stub records satellite 1.
        shadowOf(satellites).clickOnItem(1);
        assertEquals("satellite 0 1", WatchTestSupport.commands("127.0.0.2"));
        assertEquals(1, WatchTestSupport.recorder("127.0.0.2").satellite);
    }

    @Test
    public void dataUsageShowsTheReceivedBytesAndSpeedAndItsClickShowsTheHint() {
        open("Main Office");
        DataUsageView usage = WatchTestSupport.find(watch.getWindow().getDecorView(), DataUsageView.class);
        // After a second of streaming the readout has text; refresh() then brings it up to date
        // with the stub's current byte count.
        WatchTestSupport.idle(1000);
        assertTrue(usage.getText().length() > 0);
        usage.refresh();
        // The text is "bytes | speed | route", split on " | ". The bytes must equal the stub's
        // sent count as formatShortFileSize prints it, and the speed must start with a nonzero
        // digit and end in "/s".
        String[] parts = usage.getText().toString().split(" \\| ");
        assertEquals(android.text.format.Formatter.formatShortFileSize(watch, WatchTestSupport.recorder("127.0.0.1").bytesSent), parts[0]);
        assertTrue(parts[1], parts[1].matches("[1-9].*/s"));
        assertEquals("Direct", parts[2]);
        assertFalse(DebugFlags.multiDeviceEnabled);
        // Clicking the readout switches the multi-device flag from off to on.
        usage.performClick();
        assertTrue(DebugFlags.multiDeviceEnabled);
    }
}
