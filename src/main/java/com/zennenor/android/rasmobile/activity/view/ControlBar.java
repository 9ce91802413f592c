/*
 * Builds the watch screen's control bar: an audio panel, a row of page type buttons, a row of main
 * controls, and a PTZ popup that lives in a separate overlay view. Every button is made by
 * addCommandButton, which sends its view id to the command target on click, and most are
 * registered in a map by id so the setters can find them later. Hold-to-run buttons route touches
 * through the command handler instead. The capability setters are meant to be called after
 * construction, once the device's abilities are known.
 */
package com.zennenor.android.rasmobile.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pacom.android.apdrmobile.R;
import com.zennenor.android.rasmobile.activity.common.CommandHandler;
import com.zennenor.android.rasmobile.activity.common.CommandTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * The watch screen's controls. Each button's view id is the command it sends to the target. The
 * PTZ controls open as a popup over the video; holding a move or zoom button runs it until
 * release, through the command handler.
 */
public class ControlBar extends LinearLayout {
    /**
     * View ids double as command codes, since a button's id is what target.onCommand receives.
     * Page type, camera command and pane command ids are bases with the index added, so
     * ID_PAGE_TYPE + 2 is the third page type button.
     */
    public static final int ID_PTZ = 11213110;
    public static final int ID_PAGES = 11213111;
    public static final int ID_AUDIO = 11213112;
    public static final int ID_SCROLL_LOCK = 11213113;
    public static final int ID_ALARM_OUT = 11213114;
    public static final int ID_LISTEN = 11213121;
    public static final int ID_TALK = 11213122;
    public static final int ID_PAGE_TYPE = 11213210;
    public static final int ID_CAMERA_COMMAND = 11213311;
    public static final int ID_AUTO_FOCUS = 11213330;
    public static final int ID_PANE_COMMAND = 11213331;
    public static final int ID_RESET_ZOOM = 11213360;

    /**
     * Camera PTZ labels by command index; setPanTiltEnabled uses indexes 0 to 3 and 8,
     * setZoomEnabled 4 and 5 (Z+ and Z-), and setFocusEnabled 6 and 7 (F+ and F-).
     */
    private static final String[] CAMERA_LABELS = {"\u2190", "\u2192", "\u2191", "\u2193", "Z+", "Z-", "F+", "F-", "\u25A0"};
    /**
     * Pane PTZ labels by index; each pairs with the entry at the same place in the pane command
     * codes built in the constructor.
     */
    private static final String[] PANE_LABELS = {"Z+", "Z-", "\u2190", "\u2192", "\u2191", "\u2193", "H", "A"};
    /**
     * Page type buttons by type, each labeled with its type's pane count: type t shows (t+1)
     * squared panes.
     */
    private static final String[] PAGE_LABELS = {"1", "4", "9", "16"};
    /**
     * Index of the pane button that setPtzModes leaves alone and setPresetEnabled controls
     * instead.
     */
    private static final int PRESET = 6;

    /**
     * Audio listen and talk indicators; pressing an active one ends it.
     */
    public static final class AudioPanel extends LinearLayout {
        private final Button listen;
        private final Button talk;

        /**
         * Both buttons click through to the target with ID_LISTEN or ID_TALK, and they start
         * inactive and disabled.
         */
        AudioPanel(Activity activity, final CommandTarget target) {
            super(activity);
            listen = addCommandButton(this, activity, target, ID_LISTEN, activity.getString(R.string.RS_LISTEN));
            talk = addCommandButton(this, activity, target, ID_TALK, activity.getString(R.string.RS_TALK));
            reset();
        }

        /**
         * Activation and enabled state are set together, so only an active button takes clicks.
         */
        public void setListenActive(boolean active) {
            listen.setActivated(active);
            listen.setEnabled(active);
        }

        public void setTalkActive(boolean active) {
            talk.setActivated(active);
            talk.setEnabled(active);
        }

        public boolean isActive() {
            return listen.isActivated() || talk.isActivated();
        }

        public void reset() {
            setListenActive(false);
            setTalkActive(false);
        }
    }

    private final boolean standard;
    private final Activity activity;
    private final CommandTarget target;
    private final CommandHandler handler;
    private final ViewGroup overlay;
    private final LinearLayout controls;
    private final LinearLayout pageButtons;
    private final LinearLayout ptzPopup;
    private final AudioPanel audioPanel;
    /**
     * Buttons reachable by view id through button(). The audio panel's buttons are not registered,
     * and a simple bar never creates page type buttons, so those ids map to null.
     */
    private final Map<Integer, Button> buttons = new HashMap<Integer, Button>();

    /**
     * A standard bar has page type buttons and reports the page selector as available; a simple
     * bar has neither.
     */
    public static ControlBar createStandard(Activity activity, CommandTarget target, ViewGroup overlay, CommandHandler handler) {
        return new ControlBar(activity, target, overlay, handler, true);
    }

    public static ControlBar createSimple(Activity activity, CommandTarget target, ViewGroup overlay, CommandHandler handler) {
        return new ControlBar(activity, target, overlay, handler, false);
    }

    /**
     * The bar's height in dp.
     */
    public static int getFixedHeight() {
        return 50;
    }

    /**
     * Gives the button zero width and weight 1, so the buttons of a row share its width equally.
     */
    private static Button addCommandButton(LinearLayout parent, Activity activity, final CommandTarget target, final int viewId, String label) {
        Button button = new Button(activity);
        button.setId(viewId);
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onCommand(viewId, null);
            }
        });
        parent.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private ControlBar(Activity activity, CommandTarget target, ViewGroup overlay, CommandHandler handler, boolean standard) {
        super(activity);
        this.activity = activity;
        this.target = target;
        this.overlay = overlay;
        this.handler = handler;
        this.standard = standard;
        setOrientation(VERTICAL);

        // Children stack top to bottom in the order added: audio panel, page type row, main
        // controls.
        audioPanel = new AudioPanel(activity, target);
        addView(audioPanel);

        pageButtons = new LinearLayout(activity);
        if (standard) {
            for (int type = 0; type < PAGE_LABELS.length; ++type) {
                register(addCommandButton(pageButtons, activity, target, ID_PAGE_TYPE + type, PAGE_LABELS[type]));
            }
        }
        // The page type row and the main controls start hidden; setPageButtonsVisible and
        // setControlsVisible show them.
        pageButtons.setVisibility(GONE);
        addView(pageButtons);

        controls = new LinearLayout(activity);
        Button ptz = addCommandButton(controls, activity, target, ID_PTZ, "PTZ");
        // This listener replaces the one addCommandButton set, so it sends ID_PTZ itself before
        // toggling the popup; closing also notifies the handler through closePopup.
        ptz.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ControlBar.this.target.onCommand(ID_PTZ, null);
                if (isPopupOpen()) {
                    closePopup();
                } else {
                    openPopup();
                }
            }
        });
        register(ptz);
        register(addCommandButton(controls, activity, target, ID_PAGES, activity.getString(R.string.RS_PAGE)));
        register(addCommandButton(controls, activity, target, ID_AUDIO, activity.getString(R.string.RS_AUDIO)));
        register(addCommandButton(controls, activity, target, ID_SCROLL_LOCK, "Lock"));
        register(addCommandButton(controls, activity, target, ID_ALARM_OUT, activity.getString(R.string.RS_ALARM_OUT)));
        controls.setVisibility(GONE);
        addView(controls);

        ptzPopup = new LinearLayout(activity);
        ptzPopup.setOrientation(VERTICAL);
        LinearLayout cameraPtz = new LinearLayout(activity);
        for (int command = 0; command < CAMERA_LABELS.length; ++command) {
            Button button = addCommandButton(cameraPtz, activity, target, ID_CAMERA_COMMAND + command, CAMERA_LABELS[command]);
            // The first eight camera commands run while held; the one at index 8 is a plain click.
            if (command < 8) {
                holdToRun(button, command, false);
            }
            register(button);
        }
        register(addCommandButton(cameraPtz, activity, target, ID_AUTO_FOCUS, "AF"));
        LinearLayout panePtz = new LinearLayout(activity);
        // Pane command codes the handler receives from the hold-to-run pane buttons, matched by
        // index to PANE_LABELS.
        int[] paneCommands = {11, 10, 12, 13, 14, 15, 20, 17};
        for (int index = 0; index < paneCommands.length; ++index) {
            Button button = addCommandButton(panePtz, activity, target, ID_PANE_COMMAND + index, PANE_LABELS[index]);
            // Only the first six pane buttons run while held; H and A, at indexes 6 and 7, just
            // send their view id on click.
            if (index < 6) {
                holdToRun(button, paneCommands[index], true);
            }
            register(button);
        }
        register(addCommandButton(panePtz, activity, target, ID_RESET_ZOOM, "1:1"));
        ptzPopup.addView(cameraPtz);
        ptzPopup.addView(panePtz);
        // The popup goes into the overlay, not the bar, with RelativeLayout parameters that pin it
        // to the overlay's bottom, so it sits over the video.
        ptzPopup.setVisibility(GONE);
        RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popupParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        overlay.addView(ptzPopup, popupParams);
        // PTZ starts unavailable, which hides the PTZ button until setPtzAvailable is called with
        // true.
        setPtzAvailable(false, false);
    }

    private void register(Button button) {
        buttons.put(button.getId(), button);
    }

    /**
     * Pressing starts the command, releasing ends it and stops the movement.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void holdToRun(Button button, final int command, final boolean pane) {
        button.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A disabled button swallows every touch, so it neither runs a command nor clicks.
                if (!v.isEnabled()) {
                    return true;
                }
                int action = event.getActionMasked();
                // Down starts the command and up or cancel ends it; moves and other actions are
                // consumed without effect.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    boolean turnOn = action == MotionEvent.ACTION_DOWN;
                    if (pane) {
                        handler.handlePaneCommand(command, turnOn, target);
                    } else {
                        handler.handleCameraCommand(command, turnOn, target);
                    }
                    // On release or cancel the handler first gets the off call, then stopCommand,
                    // in that order.
                    if (!turnOn) {
                        handler.stopCommand(target);
                    }
                }
                // Returning true consumes every touch, so a touch never reaches the click listener
                // from addCommandButton and the view id is not sent to the target; only
                // simulateClick's performClick can still send it.
                return true;
            }
        });
    }

    private Button button(int viewId) {
        return buttons.get(viewId);
    }

    public void applyOrientation(int orientation) {
        // In landscape the main controls stack vertically; in portrait they lie in a row.
        controls.setOrientation(orientation == Configuration.ORIENTATION_LANDSCAPE ? VERTICAL : HORIZONTAL);
    }

    /**
     * Clicks the control as the user would; a command without a control goes to the target.
     */
    public void simulateClick(int viewId) {
        // performClick runs the button's click listener, so the PTZ button toggles the popup here
        // too; ids with no registered button, such as ID_LISTEN, go straight to the target.
        Button button = button(viewId);
        if (button != null) {
            button.performClick();
        } else {
            target.onCommand(viewId, null);
        }
    }

    //region Popup
    private void openPopup() {
        ptzPopup.setVisibility(VISIBLE);
    }

    public boolean isPopupOpen() {
        return ptzPopup.getVisibility() == VISIBLE;
    }

    /**
     * Hiding the popup here also notifies the handler; setPtzAvailable hides it without that call.
     */
    public void closePopup() {
        ptzPopup.setVisibility(GONE);
        handler.onDismiss();
    }
    //endregion

    //region Audio
    public AudioPanel getAudioPanel() {
        return audioPanel;
    }

    public boolean isAudioActive() {
        return audioPanel.isActive();
    }

    public boolean isAudioButtonVisible() {
        return button(ID_AUDIO).getVisibility() == VISIBLE;
    }

    public void setAudioButtonVisible(boolean visible) {
        button(ID_AUDIO).setVisibility(visible ? VISIBLE : GONE);
    }
    //endregion

    //region Pages
    public boolean isPageSelectorAvailable() {
        return standard;
    }

    /**
     * Page type buttons are enabled for the types the cameras need.
     */
    public void setCameraCount(int count) {
        // Type t is enabled when the cameras exceed the capacity of type t-1, which is t*t. With 5
        // cameras, types 0 to 2 are enabled and SIXTEEN, which needs more than 9, is not. The null
        // check covers the simple bar, which has no page buttons.
        for (int type = 0; type < PAGE_LABELS.length; ++type) {
            Button button = button(ID_PAGE_TYPE + type);
            if (button != null) {
                button.setEnabled(type == 0 || count > type * type);
            }
        }
    }

    public void resetPageButtons() {
        // A count of zero leaves only the single-pane button enabled.
        setCameraCount(0);
    }

    public void setPageButtonsVisible(boolean visible) {
        pageButtons.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setPageNavigationVisible(boolean visible) {
        button(ID_PAGES).setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The device's controls show once its capabilities are known; page and audio work only while
     * visible is true.
     */
    public void setControlsVisible(boolean visible) {
        controls.setVisibility(VISIBLE);
        button(ID_PAGES).setEnabled(visible);
        button(ID_AUDIO).setEnabled(visible);
        // Enabling a ViewGroup changes only the row itself, not the buttons inside it.
        pageButtons.setEnabled(visible);
    }

    public void setAlarmButtonVisible(boolean visible) {
        button(ID_ALARM_OUT).setVisibility(visible ? VISIBLE : GONE);
    }
    //endregion

    //region PTZ
    /**
     * The PTZ button shows when PTZ is available, and works when there are controls behind it.
     */
    public void setPtzAvailable(boolean available, boolean hasControls) {
        // The button is visible while PTZ is available but disabled when there are no controls
        // behind it.
        button(ID_PTZ).setVisibility(available ? VISIBLE : GONE);
        button(ID_PTZ).setEnabled(available && hasControls);
        // Losing PTZ hides an open popup directly, without the handler's onDismiss call that
        // closePopup makes.
        if (!available && isPopupOpen()) {
            ptzPopup.setVisibility(GONE);
        }
    }

    /**
     * A PTZ control shows in the popup only while it works.
     */
    private static void setAvailable(View control, boolean available) {
        // Enabled and visible change together, so a GONE control also takes no touches and frees
        // its space in the row.
        control.setEnabled(available);
        control.setVisibility(available ? VISIBLE : GONE);
    }

    /**
     * Pane control brings the pane moves, zooms and reset; pan-tilt and zoom come with their own
     * setters.
     */
    public void setPtzModes(boolean panTilt, boolean zoom, boolean paneControl) {
        // Every pane button except PRESET follows paneControl, including index 7, which is not
        // hold-to-run; panTilt and zoom are not read here.
        for (int index = 0; index < PANE_LABELS.length; ++index) {
            if (index != PRESET) {
                setAvailable(button(ID_PANE_COMMAND + index), paneControl);
            }
        }
        setAvailable(button(ID_RESET_ZOOM), paneControl);
    }

    private void setEnabled(boolean enabled, int... commands) {
        for (int command : commands) {
            // Command numbers are offsets from ID_CAMERA_COMMAND, the same index used for
            // CAMERA_LABELS.
            setAvailable(button(ID_CAMERA_COMMAND + command), enabled);
        }
    }

    public void setPanTiltEnabled(boolean enabled) {
        setEnabled(enabled, 0, 1, 2, 3, 8);
    }

    public void setZoomEnabled(boolean enabled) {
        setEnabled(enabled, 4, 5);
    }

    public void setFocusEnabled(boolean enabled) {
        setEnabled(enabled, 6, 7);
    }

    /**
     * The camera commands have no iris control.
     */
    public void setIrisEnabled(boolean enabled) {
    }

    public void setPresetEnabled(boolean enabled) {
        // The pane button at PRESET, which setPtzModes skips.
        setAvailable(button(ID_PANE_COMMAND + PRESET), enabled);
    }

    public void setAutoFocusEnabled(boolean enabled) {
        setAvailable(button(ID_AUTO_FOCUS), enabled);
    }
    //endregion
}
