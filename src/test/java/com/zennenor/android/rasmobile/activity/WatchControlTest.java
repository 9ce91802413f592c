/*
 * Checks the PTZ and alarm-output controls of WatchActivity against the recorder at 127.0.0.1.
 * open drains the command log after connecting, reachable counts a control only when it is shown
 * and enabled, and hold sends one touch down followed by one touch up. Rebuilding the recorders
 * with another ptz mask changes which controls are reachable.
 */
package com.zennenor.android.rasmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.view.AlarmOutDialog;
import com.zennenor.android.stubs.Recorders;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WatchControlTest {
    private WatchActivity watch;

    @Before
    public void setUp() throws Exception {
        WatchTestSupport.standardSites();
    }

    private void open(String site) {
        watch = WatchTestSupport.open(site).get();
        WatchTestSupport.commands("127.0.0.1");
    }

    /**
     * Whether a user can press the control.
     */
    private boolean reachable(int viewId) {
        View control = watch.findViewById(viewId);
        // isShown also requires every ancestor to be visible, so buttons inside a hidden panel
        // count as unreachable.
        return control.isShown() && control.isEnabled();
    }

    private void hold(int viewId) {
        View button = watch.findViewById(viewId);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void pressAndHoldSendsTheMoveThenItsStop() {
        open("Main Office");
        assertTrue(reachable(11213110));
        hold(11213311);
        // The sequence is exact: one hold yields three repeats of the move, its stop and a final
        // command, so a change in how often a hold repeats breaks it.
        assertEquals("camera 0 0 1\ncamera 0 0 1\ncamera 0 0 1\ncamera 0 0 0\ncamera 0 8 0", WatchTestSupport.commands("127.0.0.1"));
        hold(11213331);
        assertEquals("pane 0 11 1\npane 0 11 1\npane 0 11 0\npane 0 11 1\npane 0 16 0", WatchTestSupport.commands("127.0.0.1"));
        watch.findViewById(11213337).performClick();
        watch.findViewById(11213338).performClick();
        watch.findViewById(11213330).performClick();
        // Plain clicks send one command each, in click order.
        assertEquals("pane 0 20 0\npane 0 17 0\ncamera 0 9 1", WatchTestSupport.commands("127.0.0.1"));
    }

    @Test
    public void capabilityBitsDecideTheControls() throws Exception {
        // With mask 0x120 the PTZ toggle still opens the panel, but only the two buttons checked
        // as reachable below remain usable.
        WatchTestSupport.recorders(WatchTestSupport.LOBBY.replace("ptz=0x207", "ptz=0x120"), WatchTestSupport.WAREHOUSE);
        open("Main Office");
        watch.findViewById(11213110).performClick();
        assertFalse(reachable(11213311));
        assertFalse(reachable(11213315));
        assertFalse(reachable(11213331));
        assertTrue(reachable(11213330));
        assertTrue(reachable(11213337));
        watch.findViewById(11213337).performClick();
        assertEquals("pane 0 20 0", WatchTestSupport.commands("127.0.0.1"));

        WatchTestSupport.recorders(WatchTestSupport.LOBBY.replace("ptz=0x207", "ptz=0x4"), WatchTestSupport.WAREHOUSE);
        open("Main Office");
        watch.findViewById(11213110).performClick();
        assertTrue(reachable(11213317));
        assertFalse(reachable(11213311));

        open("Warehouse");
        // Warehouse offers neither the PTZ toggle nor the alarm-out button.
        assertFalse(reachable(11213110));
        assertFalse(reachable(11213114));
    }

    @Test
    public void alarmOutSwitchesChannelsAtTheRecorderAndOkEndsTheBeep() {
        open("Main Office");
        watch.findViewById(11213114).performClick();
        AlertDialog dialog = (AlertDialog) DialogManager.getInstance().getCurrent();
        AlarmOutDialog outputs = WatchTestSupport.find(dialog.getWindow().getDecorView(), AlarmOutDialog.class);
        // Four checkboxes, found by tag: integer tags for outputs and "beep" for the buzzer.
        assertEquals(4, outputs.getChildCount());
        ((CheckBox) outputs.findViewWithTag(2)).setChecked(true);
        ((CheckBox) outputs.findViewWithTag("beep")).setChecked(true);
        // Checking a box reaches the recorder at once, with no OK press or idle needed.
        Recorders.Recorder recorder = WatchTestSupport.recorder("127.0.0.1");
        assertTrue(recorder.alarmOutState.get(2));
        assertTrue(recorder.beep);
        // OK clears the beep at the recorder and closes the dialog once the posted work has run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WatchTestSupport.idle(50);
        assertFalse(recorder.beep);
        assertFalse(dialog.isShowing());
    }
}
