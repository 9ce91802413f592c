/*
 * Runs the live video watch screen for one site record. onCreate resolves the record from the
 * launching intent's extras, builds the whole view tree in code and opens a session under tracking
 * ID 1 through the base class. Most session callbacks pack their data into a Bundle and call
 * postMessage with an ID that onMessage handles later; renderer callbacks move to the UI thread
 * with runOnUiThread. updateControlBar recomputes control visibility and PTZ availability from the
 * page type, zoom state and per-pane capabilities whenever status, frames or pages change. Listen
 * and talk run in a camera or NVR overlay mode that switchOverlayMode picks after a stream starts,
 * and an idle countdown closes the screen while on mobile data.
 */
package com.zennenor.android.rasmobile.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zennenor.android.rasmobile.ClientConfig;
import com.zennenor.android.rasmobile.DebugFlags;
import com.zennenor.android.rasmobile.activity.common.BackwardDestination;
import com.zennenor.android.rasmobile.activity.common.CommandHandler;
import com.zennenor.android.rasmobile.activity.common.CommandTarget;
import com.zennenor.android.rasmobile.activity.common.HintManager;
import com.zennenor.android.rasmobile.activity.dialog.ConfirmDialog;
import com.zennenor.android.rasmobile.activity.dialog.DialogManager;
import com.zennenor.android.rasmobile.activity.dialog.LayoutDialog;
import com.zennenor.android.rasmobile.activity.dialog.ListDialog;
import com.zennenor.android.rasmobile.activity.dialog.SatelliteDialog;
import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;
import com.zennenor.android.rasmobile.activity.screen.ImageSaver;
import com.zennenor.android.rasmobile.activity.screen.LayoutMetrics;
import com.zennenor.android.rasmobile.activity.screen.PageController;
import com.zennenor.android.rasmobile.activity.screen.ScaleDelegate;
import com.zennenor.android.rasmobile.activity.screen.label.PageTypeLabel;
import com.zennenor.android.rasmobile.activity.view.AlarmOutDialog;
import com.zennenor.android.rasmobile.activity.view.ControlBar;
import com.zennenor.android.rasmobile.activity.view.PtzButton;
import com.zennenor.android.rasmobile.activity.view.VideoScreen;
import com.zennenor.android.rasmobile.activity.widget.DataUsageView;
import com.zennenor.android.rasmobile.activity.widget.TitleView;
import com.zennenor.android.rasmobile.activity.widget.Touchable;
import com.zennenor.android.rasmobile.data.AppSettings;
import com.zennenor.android.rasmobile.data.DeviceStore;
import com.zennenor.android.rasmobile.data.EventInfo;
import com.zennenor.android.rasmobile.data.LayoutStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRecordBase;
import com.zennenor.android.rasmobile.data.TemporalSiteInfo;
import com.zennenor.android.rasmobile.data.VideoFrame;
import com.zennenor.android.rasmobile.redx.SessionInfo;
import com.zennenor.android.rasmobile.redx.PaneState;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.rasmobile.redx.SessionManager;
import com.zennenor.android.rasmobile.redx.ChannelStatusTracker;
import com.zennenor.android.rasmobile.util.BandwidthMeter;
import com.zennenor.android.rasmobile.util.ScreenSize;
import com.zennenor.android.redx.RDisconnectInfo;
import com.zennenor.android.redx.RMotionCommand;
import com.zennenor.android.redx.RNetworkUsage;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;
import com.zennenor.android.redx.core.RCore;
import com.zennenor.android.redx.watcher.PaneCommands;
import com.pacom.android.apdrmobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers itself with SessionManager and with the renderer in openConnection. Through
 * CommandTarget, the control bar and the gesture delegate send view ids into onCommand.
 */
public class WatchActivity
        extends NetworkBaseActivity
        implements CommandTarget, RRendererWrapper.Listener, SessionManager.SessionListener {

    /**
     * Holds a one-shot request to enable the PTZ controls once a frame from a given camera index
     * arrives. updateControlBar arms it for cameras with the 0x200 capability. onVideoFrame feeds
     * it frame camera ids, but only while dewarp is enabled. Both fields are atomic, and the
     * control bar change is posted through runOnUiThread rather than made in place.
     */
    private class PendingFocus {
        private AtomicBoolean pending = new AtomicBoolean(false);
        private AtomicInteger cameraIndex = new AtomicInteger(-1);

        /**
         * Frames for any other index are ignored, even while a request is pending.
         */
        public void onFrameReceived(int index) {
            if (cameraIndex.get() == index) {
                // getAndSet(false) makes the enable fire once per arming. After setPending(true,
                // 2), the first frame from camera 2 enables PTZ and clears the flag, so later
                // frames from camera 2 do nothing. Frames from camera 1 never fire.
                if (pending.getAndSet(false)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            controlBar.setPtzAvailable(true, true);
                        }
                    });
                }
            }

        }

        /**
         * Writes the index before the flag. Calling it with (false, -1) disarms the request: while
         * pending is false, onFrameReceived never posts anything.
         */
        public void setPending(boolean value, int index) {
            cameraIndex.set(index);
            pending.set(value);
        }
    }

    private PendingFocus pendingFocus = new PendingFocus();
    /**
     * Log tag for the permission-result messages.
     */
    private static final String TAG = WatchActivity.class.getSimpleName();

    //region CONSTANTS
    private static final int NEW_CONNECTION_ID = 80160001;

    /**
     * Posted from onDisconnected for every disconnect except a user close with reason 0. It
     * carries the reason and, when present, the disconnect info parcelable.
     */
    private static final int REMOVED_CONNECTION_ID = 80160002;

    /**
     * Posted when the user closed the session with reason 0. onMessage stops the connection and
     * finishes, and goes to the home screen first when the back destination is the launcher.
     */
    private static final int FINISH_CONNECTION_ID = 80160003;

    /**
     * Posted by onUpdate. onMessage refreshes camera status, names, pane info and the controls.
     */
    private static final int DEVICE_STATUS_ID = 80160010;

    /**
     * Posted at most once per connection, by the first video frame after NEW_CONNECTION_ID set
     * pendingStart.
     */
    private static final int START_VIDEO_STREAMS_ID = 80160020;

    /**
     * Carries the satellite name list from onNamesReceived to the SatelliteDialog shown by
     * onMessage.
     */
    private static final int NEW_SATELLITE_NAME_LIST = 80160040;

    private static final int REFRESH_SATELLITE_DEWARP = 80160041;

    private static final int REFRESH_SATELLITE_STATUS = 80160042;

    /**
     * Posted by onStreamStarted so that switchOverlayMode runs from onMessage.
     */
    private static final int EVENT_MODE_SWITCH = 80160050;

    /**
     * Posted by onStreamStopped. It hides the PTZ button, clears overlayType and resets the audio
     * indicators.
     */
    private static final int NVR_MODE_END = 80160060;

    /**
     * Request code for RECORD_AUDIO, matched in onRequestPermissionsResult. The storage request
     * uses 1010, the same number as the capture action code.
     */
    private static final int REQ_CODE_AUDIO_RECORD_PERMISSION = 5555;

    /**
     * Bundle keys used by onConnected and onDisconnected to pass values into onMessage.
     */
    private static final String DID_CAMERA_COUNT = "CAMERA_COUNT";

    private static final String DID_SUPPORT_AUDIO = "SUPPORT_AUDIO";

    private static final String DID_SUPPORT_ALARM_OUT = "SUPPORT_ALARM_OUT";

    private static final String DID_SUPPORT_ALARM_BEEP = "SUPPORT_ALARM_BEEP";

    private static final String DID_SUPPORT_AUDIO_EXTRA_CHANNEL_IN = "SUPPORT_AUDIO_EXTRA_CHANNEL_IN";

    private static final String DID_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT = "SUPPORT_AUDIO_EXTRA_CHANNEL_OUT";

    private static final String DID_STRING_ARRAY = "STRING_ARRAY";

    private static final String DID_DISCONNECTED_REASON = "DISCONNECTED_REASON";

    private static final String DID_DISCONNECTED_INFO_ATTACHMENT = "DISCONNECTED_INFO_ATTACHMENT";
    //endregion

    //region PRIVATE MEMBERS

    private BackwardDestination backwardActivity = BackwardDestination.SITE_LIST_ACTIVITY;

    /**
     * Created by createTitleView; onCreate sets its text once siteInfo is known.
     */
    private TitleView titleView = null;

    // Data Usage
    private DataUsageView dataUsageView = null;

    /**
     * Built in createLayout as the standard or simple variant, depending on an OEM switch.
     */
    private ControlBar controlBar = null;

    // A simple spacer for ControlBar
    private View spacerView = null;

    /**
     * Camera numbers of the device, filled once by initCameras as 0..count-1. It stays empty until
     * the first NEW_CONNECTION_ID. Its length decides multi-camera controls and sizes the
     * selection array in updateCameraSelection.
     */
    private int[] cameraIndices = new int[0];

    /**
     * Together with the two flags below, set from the NEW_CONNECTION_ID bundle and read by
     * updateControlBar and the alarm dialog.
     */
    private boolean supportsAudio = false;

    private boolean supportsAlarmOut = false;

    private boolean supportsAlarmBeep = false;

    /**
     * Whether capture is offered in the menus. It is true only on a single page whose pane is
     * ACTIVE, and it is cleared while a screenshot is being saved.
     */
    private boolean hasCapture = false;

    /**
     * Resolved in onCreate from the intent extras; when it stays null, the activity finishes at
     * once.
     */
    private SiteRecordBase siteInfo = null;

    /**
     * From INITIAL_CAMERA; reset to 0 on connection unless it is below the camera count.
     */
    private int initialCamera = 0;

    /**
     * Pane that the PTZ view commands target. updateControlBar sets it to the page's first pane
     * when that pane has PTZ, otherwise to -1.
     */
    private int currentPane = -1;

    /**
     * Flipped by each ID_SCROLL_LOCK command; it starts unlocked.
     */
    private boolean scrollLocked = false;

    /**
     * Set on connection when the first page is SINGLE; the next video frame clears it and posts
     * START_VIDEO_STREAMS_ID.
     */
    private boolean pendingStart = false;

    /**
     * Supplies the download speed to the data usage view. It is started, stopped and updated only
     * when DebugFlags.measureBandwidth is set.
     */
    private BandwidthMeter bandwidthMeter = new BandwidthMeter();

    /**
     * Session index captured in onStreamStarted. NVR_MODE_END uses it to clear that camera's
     * indicators even after the page has moved to another camera.
     */
    private int lastCamera = 0;

    /**
     * Hidden until enterCameraMode or enterNvrMode finds talk support; its touch listener is
     * touchListener.
     */
    private PtzButton ptzButton = null;

    /**
     * When either extra channel flag is set, the overlay choice may go to NVR mode, and the audio
     * button no longer depends on the page type.
     */
    private boolean supportsExtraAudioIn = false;

    private boolean supportsExtraAudioOut = false;

    /**
     * null while no audio mode is active. Camera or NVR decides which SessionManager listen/talk
     * calls the PTZ button's gestures make, and NVR mode keeps page changes from toggling audio.
     */
    private PtzButton.Mode overlayType = null;

    /**
     * Created in initListeners and handed to the control bar. It sends camera, pane and motion
     * commands for the first pane or camera of the current page.
     */
    private CommandHandler gestureDelegate = null;

    private VideoScreen videoScreen = null;

    /**
     * Receives double taps, aspect toggles, page changes and long presses from the video screen.
     */
    private PageController.Listener screenChangedListener = null;

    /**
     * Forwards pinch gestures as motion commands. It is set to null once cancelled in onDestroy or
     * before leaving for search.
     */
    private ScaleDelegate scaleDelegate = null;

    /**
     * Page type shown before a double tap opened a single pane. A valid value makes Back restore
     * it, and any explicit page or PTZ command resets it to -1.
     */
    private int pageTypeBeforeChange = -1;

    /**
     * From INITIAL_LAYOUT. When it is a valid page type, the cameras are first shown in that
     * layout.
     */
    private int initialLayout = -1;

    /**
     * Mirrors onSessionAttached/onSessionDetached, so onDestroy calls super.onSessionDetached only
     * after an attach.
     */
    private boolean connectedFlag = false;

    /**
     * Read once in createLayout. 0 means the idle timer is never started or restarted.
     */
    private int autoLeaveMinutes = 0;

    /**
     * Both toasts are built once in createLayout and reused on every aspect toggle.
     */
    Toast screenRatioToast;
    Toast videoRatioToast;
    /**
     * Alternates which toast onAspectRatioToggle shows. It starts false, so the first toggle shows
     * the screen-ratio toast.
     */
    boolean ratioToggle = false;

    //endregion PRIVATE MEMBERS

    //region INNER CLASS MEMBERS
    boolean audioPermissionGranted = false;

    /**
     * Handles the PTZ button's listen and talk gestures. Each handler first switches the opposite
     * direction off and then turns its own on. audioPermissionGranted gates both; it is set by
     * onTalk's permission check or by the permission result.
     */
    private Touchable.Listener touchListener = new Touchable.Listener() {
        @Override
        public void onListen() {
            // Listen does nothing until a talk press or the permission callback has recorded the
            // RECORD_AUDIO grant.
            if (!audioPermissionGranted)
                return;

            if (!SessionManager.getInstance().isStreaming())
                return;

            // In camera mode, the indicators on the page's first camera follow only the
            // SessionManager calls that return true. NVR mode sets no per-camera indicator.
            if (overlayType == PtzButton.Mode.Camera) {
                if (SessionManager.getInstance().setCameraTalk(false)) {
                    videoScreen.setTalkIndicator(videoScreen.getFirstCameraInCurrentPage(), false);
                }

                if (SessionManager.getInstance().setCameraListen(true)) {
                    videoScreen.setListenIndicator(videoScreen.getFirstCameraInCurrentPage(), true);
                }
            }
            else if (overlayType == PtzButton.Mode.NVR) {
                SessionManager.getInstance().setNvrTalk(false);
                SessionManager.getInstance().setNvrListen(true);
            }
        }

        @Override
        public void onTalk() {
            // Need to ask permission from user
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WatchActivity.this);
            // The dialog is built on every talk press and passed to checkPermission with the audio
            // request code. The returned grant is stored, so later listen presses pass the gate.
            alertDialogBuilder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
            alertDialogBuilder.setMessage(R.string.RS_ANDROID_PERMISSION_RECORD_AUDIO_MSG);
            alertDialogBuilder.setPositiveButton(R.string.RS_OK, null);
            audioPermissionGranted = checkPermission(Manifest.permission.RECORD_AUDIO, REQ_CODE_AUDIO_RECORD_PERMISSION, alertDialogBuilder.create());
            if (!audioPermissionGranted)
                return;

            if (!SessionManager.getInstance().isStreaming())
                return;

            // Talk turns the audio panel's talk state on only in camera mode, and only when
            // setCameraTalk succeeds.
            if (overlayType == PtzButton.Mode.Camera) {
                if (SessionManager.getInstance().setCameraListen(false)) {
                    videoScreen.setListenIndicator(videoScreen.getFirstCameraInCurrentPage(), false);
                }
                if (SessionManager.getInstance().setCameraTalk(true)) {
                    videoScreen.setTalkIndicator(videoScreen.getFirstCameraInCurrentPage(), true);
                    controlBar.getAudioPanel().setTalkActive(true);
                }
            }
            else if (overlayType == PtzButton.Mode.NVR) {
                SessionManager.getInstance().setNvrListen(false);
                SessionManager.getInstance().setNvrTalk(true);
            }
        }
    };


    /**
     * Runs from EVENT_MODE_SWITCH after a stream starts and needs an active, streaming session.
     * Without extra audio channels it goes straight to camera mode. With them, a single page whose
     * current camera supports listen or talk asks the user through ConfirmDialog; every other case
     * picks NVR mode.
     */
    private void switchOverlayMode() {
        if (!SessionManager.getInstance().hasActiveSessions()) {
            return;
        }

        if (!SessionManager.getInstance().isStreaming())
            return;

        ChannelStatusTracker tracker = SessionManager.getInstance().getStatusTracker();
        int currentCamera = SessionManager.getInstance().getCurrentIndex();

        if (!supportsExtraAudioIn && !supportsExtraAudioOut) {
            enterCameraMode();
            return;
        }

        // Example: a four-pane page with extra channels skips the dialog and enters NVR mode, even
        // when the camera supports talk.
        if (videoScreen.getPageType() == PageController.PageType.SINGLE && (tracker.supportsListen(currentCamera) || tracker.supportsTalk(currentCamera))) {
            ConfirmDialog.show(this, new ConfirmDialog.Callback() {
                @Override
                public void onNvrSelected() {
                    enterNvrMode();
                }

                @Override
                public void onCameraSelected() {
                    enterCameraMode();
                }

                @Override
                public void onCancelled() {
                    // Cancelling simulates an audio button click while streaming, which reaches
                    // onCommand ID_AUDIO and calls SessionManager.resume.
                    if (SessionManager.getInstance().isStreaming()) {
                        controlBar.simulateClick(ControlBar.ID_AUDIO);
                    }

                }
            });
        } else {
            enterNvrMode();
        }
    }

    /**
     * Listen starts at once when the current camera supports it. Talk only reveals the PTZ button,
     * because talking starts from pressing that button through touchListener.
     */
    private void enterCameraMode() {
        overlayType = PtzButton.Mode.Camera;

        ChannelStatusTracker tracker = SessionManager.getInstance().getStatusTracker();
        int currentCamera = SessionManager.getInstance().getCurrentIndex();
        if (tracker.supportsListen(currentCamera)) {
            controlBar.getAudioPanel().setListenActive(true);

            SessionManager.getInstance().setCameraListen(true);
            videoScreen.setListenIndicator(videoScreen.getFirstCameraInCurrentPage(), true);
        }

        if (tracker.supportsTalk(currentCamera)) {
            ptzButton.setType(overlayType);
            ptzButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern as camera mode, but gated by the device's extra channel flags instead of the
     * camera's support, and listening goes through the NVR calls.
     */
    private void enterNvrMode() {
        overlayType = PtzButton.Mode.NVR;

        if (supportsExtraAudioIn) {
            controlBar.getAudioPanel().setListenActive(true);

            SessionManager.getInstance().setNvrListen(true);
        }

        if (supportsExtraAudioOut) {
            ptzButton.setType(overlayType);
            ptzButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run before createLayout, which hands screenChangedListener and scaleDelegate to the
     * video screen and gestureDelegate to the control bar.
     */
    private void initListeners() {
        screenChangedListener = new PageController.Listener() {
            @Override
            public void onDoubleTap(int pane) {
                // Each handler returns early once the activity is finishing, so late gesture
                // callbacks touch no controls.
                if (WatchActivity.this.isFinishing()) {
                    return;
                }

                // On a single page a double tap only resets zoom. On a multi-pane page it opens
                // the tapped pane alone and records the old type so that Back can restore it.
                if (videoScreen.getPageType() == PageController.PageType.SINGLE) {
                    videoScreen.resetZoom();
                }
                else {
                    // Stop audio before leaving the multi-pane page
                    if (SessionManager.getInstance().isStreaming() &&
                            overlayType != PtzButton.Mode.NVR) {
                        controlBar.simulateClick(ControlBar.ID_AUDIO);
                    }
                    pageTypeBeforeChange = videoScreen.getPageType();
                    videoScreen.showPage(PageController.PageType.SINGLE, pane);
                }
            }

            @Override
            public void onAspectRatioToggle(int pageType, int pane) {
                // Ignores toggles on panes whose state is not ACTIVE, so neither a toast nor a
                // ratio change happens for them.
                if (WatchActivity.this.isFinishing() == true) {
                    return;
                }

                ChannelStatusTracker tracker = SessionManager.getInstance().getStatusTracker();

                if (tracker.getPaneState(pane) != PaneState.ACTIVE) {
                    return;
                }

                // Show which aspect ratio mode is now in use.
                if (ratioToggle) {
                    // Each toast is cancelled after 500 ms, well before LENGTH_SHORT would hide
                    // it; ratioToggle then flips for the next toggle.
                    videoRatioToast.show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            videoRatioToast.cancel();
                        }
                    }, 500);
                    ratioToggle = false;
                }

                else {
                    screenRatioToast.show();

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            screenRatioToast.cancel();
                        }
                    }, 500);
                    ratioToggle = true;
                }

                videoScreen.toggleAspectRatio();
            }

            @Override
            public void onPageChanged(int pageType, int pane, boolean someSectionOnly) {
                if (WatchActivity.this.isFinishing() == true) {
                    return;
                }
                // Only page type 0 showing the session's current index counts as still showing the
                // audio camera. With current index 3, page type 0 at pane 3 keeps audio, while
                // pane 2 or any multi-pane type turns camera audio off.
                boolean currentCameraShown = (pageType == 0 && pane == SessionManager.getInstance().getCurrentIndex());

                if (controlBar.isAudioActive() && !currentCameraShown) {
                    if (SessionManager.getInstance().isStreaming() &&
                            overlayType != PtzButton.Mode.NVR) {
                        controlBar.simulateClick(ControlBar.ID_AUDIO);
                    }
                }

                // Camera selection is delayed by 150 ms, while the controls are refreshed right
                // away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateCameraSelection();
                    }
                }, 150);

                refreshControls();
            }

            // Builds a list dialog of actions when the video is long-pressed.
            @Override
            public void onLongPress(int selected) {
                if (isFinishing() == true) {
                    return;
                }

                // The action menu exists only in landscape and only when the OEM action menu
                // switch is on.
                if (ScreenSize.isPortrait() || ClientConfig.OemFeatures.isActionMenuEnabled() == false) {
                    return;
                }

                ArrayList<String> nameList = new ArrayList<String>();
                // actionMap ties each list position to an action code. Every put uses
                // nameList.size() - 1 right after its add, so positions and names stay aligned.
                // Codes 0..3 are page types, 1000 is search, 1010 is capture and ControlBar.ID_AUDIO
                // toggles audio.
                final TreeMap<Integer, Integer> actionMap = new TreeMap<Integer, Integer>();

                // Search and capture are left out entirely when the menu is restricted; search is
                // also left out for limited sessions.
                if (!isMenuRestricted()) {
                    if (!SessionManager.getInstance().isLimitedSession()) {
                        nameList.add(ClientConfig.OemLabels.getSearchOrPlayText());
                        actionMap.put(nameList.size() - 1, 1000);
                    }

                    if (true == hasCapture) {
                        nameList.add(getString(R.string.RS_CAPTURE));
                        actionMap.put(nameList.size() - 1, 1010);
                    }
                }

                // Page type choices
                if (cameraIndices.length > 1) {
                    //Dynamically get available page types
                    for (Integer key : videoScreen.getAvailablePageTypes()) {
                        // Page types are offered only for devices with more than one camera, and
                        // only the types the video screen reports as available.
                        int pageType = key;
                        nameList.add(PageTypeLabel.getName(WatchActivity.this, pageType));
                        actionMap.put(nameList.size() - 1, pageType);
                    }
                }

                if (controlBar.isAudioButtonVisible()) {
                    nameList.add(getString(R.string.RS_AUDIO));
                    actionMap.put(nameList.size() - 1, ControlBar.ID_AUDIO);
                }

                final int actionCount = nameList.size();
                // When nothing qualifies, no dialog is shown at all.
                if (actionCount == 0) {
                    return;
                }

                String[] actionNames = nameList.toArray(new String[actionCount]);

                ListDialog.show(WatchActivity.this, actionNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the list position, and actionMap turns it into an action code.
                        // Every position has an entry, so the unboxing always finds a value.
                        int action = actionMap.get(which);
                        switch (action) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                applyLayoutPage(action);
                                break;
                            case 1000:
                            case 1010:
                                handleMenuAction(action);
                                break;
                            case ControlBar.ID_AUDIO:
                                onCommand(action, null);
                                break;
                            default:
                                break;
                        }
                        DialogManager.getInstance().dismiss();
                    }
                });
            }
        };


        gestureDelegate = new CommandHandler() {
            @Override
            public void stopCommand(CommandTarget target) {
                // Sends REPEAT false for the view of the last command, which applyCameraCommand or
                // applyPaneCommand turn into a stop.
                Bundle bundle = new Bundle();
                bundle.putBoolean("REPEAT", false);
                target.onCommand(getViewIdForCommand(getLastCommand()), bundle);
            }

            @Override
            public boolean handleMotionCommand(RMotionCommand cmd) {
                // Motion commands always target the first camera of the page and carry the current
                // screen size.
                int currentCamera = videoScreen.getFirstCameraInCurrentPage();
                cmd.setScreenSize(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());
                return SessionManager.getInstance().sendMotionCommand(currentCamera, cmd);
            }


            @Override
            public boolean handleCameraCommand(int command, boolean turnOn, CommandTarget target) {
                // For a new command, first fires its view command with REPEAT true, so onCommand
                // sends it with value 1. On success, turning on records it as active and clears
                // last; turning off does the reverse. Example: on for 3 leaves active 3 and last
                // -1, and off for 3 leaves active -1 and last 3.
                int firstPane = videoScreen.getFirstPaneInCurrentPage();
                int turnOnValue = (turnOn ? 1 : 0);
                if (command != getLastCommand()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REPEAT", true);
                    target.onCommand(getViewIdForCommand(command), bundle);
                }
                boolean ret = SessionManager.getInstance().sendCameraCommand(firstPane, command, turnOnValue);
                if (ret) {
                    setActiveCommand(turnOn ? command : -1);
                    setLastCommand(!turnOn ? command : -1);
                }
                return ret;
            }

            @Override
            public boolean handlePaneCommand(int command, boolean turnOn, CommandTarget target) {
                int firstPane = videoScreen.getFirstPaneInCurrentPage();
                int turnOnValue = (turnOn ? 1 : 0);
                // Unlike the camera variant, this sends the pane command before the REPEAT
                // dispatch, then updates the active and last commands the same way.
                boolean ret = SessionManager.getInstance().sendPaneCommand(firstPane, command, turnOnValue);
                if (command != getLastCommand()) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REPEAT", true);
                    target.onCommand(getViewIdForCommand(command), bundle);
                }
                if (ret) {
                    setActiveCommand(turnOn ? command : -1);
                    setLastCommand(!turnOn ? command : -1);
                }
                return ret;
            }

            @Override
            public boolean onDismiss() {
                // Dismissing the gesture overlay always resets zoom and reports it handled.
                videoScreen.resetZoom();
                return true;
            }
        };

        scaleDelegate = new ScaleDelegate() {
            @Override
            public boolean onScale(TouchPoint pt1, TouchPoint pt2) {
                // Builds a scale command from the two touch points and the screen size for the
                // first camera on the page.
                int currentCamera = videoScreen.getFirstCameraInCurrentPage();
                RMotionCommand cmd = RMotionCommand.createScale(pt1.getPosition(), pt2.getPosition());
                cmd.setScreenSize(videoScreen.getScreenWidth(), videoScreen.getScreenHeight());
                return SessionManager.getInstance().sendMotionCommand(currentCamera, cmd);
            }

            @Override
            public boolean onScaleFinished() {
                // Unlocks scrolling and shows the controls only when zoom is back to none; it
                // returns false while still zoomed.
                if (!videoScreen.isZoomed()) {
                    videoScreen.setScrollLock(false);
                    updateControlBar(false);
                    return true;
                }
                return false;
            }

            @Override
            public boolean cancelScale() {
                // Sends a release without a screen size and unlocks scrolling. onBackPressed,
                // onDestroy and the search action use it to drop zoom.
                int currentCamera = videoScreen.getFirstCameraInCurrentPage();
                RMotionCommand cmd = RMotionCommand.createRelease();
                videoScreen.setScrollLock(false);
                return SessionManager.getInstance().sendMotionCommand(currentCamera, cmd);
            }
        };
    }
    //endregion

    //region LIFECYCLE
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are built first, because createLayout hands them to the views.
        initListeners();

        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String siteName = extras.getString("SITE_INFO_SITEKEY");
                initialCamera = extras.getInt("INITIAL_CAMERA", 0);
                initialLayout = extras.getInt("INITIAL_LAYOUT", -1);
                // The host type is matched case-insensitively against the origin names. With no
                // extras or no match, siteInfo stays null, no layout or connection is made and the
                // screen closes.
                if (SiteRecordBase.RecordOrigin.LAYOUT.name().equalsIgnoreCase(
                        extras.getString("HOST_INFO_TYPE"))) {
                    siteInfo = LayoutStore.getInstance().findLayout(siteName);
                } else if (SiteRecordBase.RecordOrigin.DEVICE.name().equalsIgnoreCase(
                        extras.getString("HOST_INFO_TYPE"))) {
                    siteInfo = DeviceStore.getInstance().findDevice(siteName);
                } else if (SiteRecordBase.RecordOrigin.TEMPORAL_DEVICE.name().equalsIgnoreCase(
                        extras.getString("HOST_INFO_TYPE"))) {
                    siteInfo = TemporalSiteInfo.getInstance().getSiteInfo();
                }

                // BACKWARD_ACTIVITY_DESTINATION is read as an int and mapped by
                // BackwardDestination.fromInt; it decides where Back and a finished connection
                // lead.
                int backwardActivityDest = extras.getInt("BACKWARD_ACTIVITY_DESTINATION");
                backwardActivity = BackwardDestination.fromInt(backwardActivityDest);
            }
        }

        if (siteInfo != null) {
            // The layout is built only once a record is found, so every later callback can assume
            // the views exist.
            createLayout();

            // Anonymous sites show an empty title instead of their site key.
            if (siteInfo.isAnonymous() == true) {
                titleView.setText("");
            } else {
                titleView.setText(siteInfo.getSiteKey());
            }

            // Tracking ID 1 is the only ID that openConnection, closeConnection and
            // onConnectionClosed accept.
            startConnection(this, 1, siteInfo);
            // The NAT provider is installed only for DEVICE records, which are cast to SiteInfo to
            // supply the address for the local NAT lookup.
            if (siteInfo.getOrigin() == SiteRecordBase.RecordOrigin.DEVICE)
                setNatTypeProvider(new NetworkBaseActivity.NatTypeProvider() {
                    @Override
                    public int fetchNatType() {
                        return RCore.getInstance().getNatType();
                    }

                    @Override
                    public int fetchLocalNatType() {
                        return RCore.getInstance().getLocalNatType(((SiteInfo) siteInfo).getAddress());
                    }
                });
        } else {
            finish();
        }
    }

    /**
     * Returns 1 for Wi-Fi, 2 for mobile data, and 3 for no active network or any other type. The
     * idle timer closes the screen only on 2.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                // connected to wifi
                return 1;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // connected to the mobile provider's data plan
                return 2;
            }
        }
        return 3;
    }

    /**
     * Builds the screen in code: a bottom spacer, a video container above it holding the video
     * screen, an overlay and the PTZ button, then the control bar, the data usage strip and the
     * idle timer. Orientation-dependent parts are set here and redone in onConfigurationChanged.
     */
    @SuppressLint("NewApi")
    protected void createLayout() {
        RelativeLayout mainLayout = new RelativeLayout(this);
        if (ClientConfig.OemFeatures.useBackgroundImage())
        {
            mainLayout.setBackgroundColor(Color.TRANSPARENT);
            mainLayout.setBackgroundResource(R.drawable.live_p_back);
        }
        else
            mainLayout.setBackgroundColor(Color.BLACK);

        setContentView(mainLayout);

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        //region Video, control bars
        // Fixed Control Bar on the bottom
        spacerView = new View(this);
        // Id 99 lets the video container be anchored ABOVE the spacer. The spacer height is the
        // control bar's fixed dp height times density; a fixed height of 48 at density 2.0 gives
        // 96 px.
        spacerView.setId(99);
        spacerView.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (ControlBar.getFixedHeight() * metrics.density));
        spacerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mainLayout.addView(spacerView, spacerParams);

        // Container of video screen and overlay
        RelativeLayout placeholderView = new RelativeLayout(this);
        RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        placeholderParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        placeholderParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        placeholderParams.addRule(RelativeLayout.ABOVE, 99);
        mainLayout.addView(placeholderView, placeholderParams);

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The renderer wrapper is initialised with the same renderer count the VideoScreen is
        // built with.
        int renderThreadCount = LayoutMetrics.getInstance().getRendererCount(this);
        RRendererWrapper.getInstance().init(renderThreadCount);
        videoScreen = new VideoScreen(renderThreadCount, this);
        videoScreen.setBackgroundColor(Color.BLACK);

        videoScreen.setOnVideoScreenChangedListener(screenChangedListener);
        videoScreen.setVideoScaleDelegate(scaleDelegate);
        placeholderView.addView(videoScreen, videoParams);

        RelativeLayout overlayView = new RelativeLayout(this);
        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        overlayParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        placeholderView.addView(overlayView, overlayParams);

        // The button is 192 dp wide. In portrait it sits bottom-centred, above the control bar's
        // height; in landscape it sits at the video's bottom-right with 15 dp margins.
        RelativeLayout.LayoutParams ptzParams = new RelativeLayout.LayoutParams(ScreenSize.dpToPx(192), ViewGroup.LayoutParams.WRAP_CONTENT);
        ptzParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        if (ScreenSize.isPortrait()) {
            ptzParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ptzParams.setMargins(0, 0, 0, (int) (ControlBar.getFixedHeight() * metrics.density));
        }
        else {
            ptzParams.addRule(RelativeLayout.ALIGN_RIGHT, videoScreen.getId());
            ptzParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoScreen.getId());
            ptzParams.setMargins(0, 0, ScreenSize.dpToPx(15), ScreenSize.dpToPx(15));
        }
        ptzButton = new PtzButton(this);
        ptzButton.setVisibility(View.GONE);
        ptzButton.setLayoutParams(ptzParams);
        ptzButton.setOnTouchableButtonListener(touchListener);
        placeholderView.addView(ptzButton);

        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The overlay view is passed to the control bar along with the gesture delegate; the bar
        // itself goes at the bottom of the main layout.
        if (ClientConfig.OemFeatures.useStandardControlBar())
            controlBar = ControlBar.createStandard(this, this, overlayView, gestureDelegate);
        else
            controlBar = ControlBar.createSimple(this, this, overlayView, gestureDelegate);

        mainLayout.addView(controlBar, controlParams);
        //endregion

        // region Data usage
        dataUsageView = new DataUsageView(this);
        // getReceivedBytes returns 0 when applyNetworkUsage fails. getDownloadSpeed keeps the last
        // nonzero reading, so readings 1.2, 0, 0.8 display as 1.2, 1.2, 0.8.
        dataUsageView.setDataUsageUpdateDelegate(new DataUsageView.UpdateDelegate() {
            private float lastSpeed = 0;
            private RNetworkUsage usage = new RNetworkUsage();

            @Override
            public long getReceivedBytes() {
                return SessionManager.getInstance().applyNetworkUsage(usage) ? usage.getTotalBytes() : 0L;
            }

            @Override
            public float getDownloadSpeed() {
                float speed = bandwidthMeter.getSpeed();
                if (speed != 0)
                    lastSpeed = speed;

                return lastSpeed;
            }

            // DEVICE records with isUsedVrns set report the core's last connection type, other
            // devices report 1, and layout or temporal records report 0.
            @Override
            public int getConnectionType() {
                if (siteInfo.getOrigin() == SiteRecordBase.RecordOrigin.DEVICE) {
                    return ((SiteInfo) siteInfo).isUsedVrns() ? RCore.getInstance().getLastConnectionType() : 1;
                } else
                    return 0;

            }


        });

        // Tapping the data usage strip shows the registered hint once; a hint already shown is not
        // shown again.
        HintManager.getInstance().register(DebugFlags.Hints.MultiDeviceFlagHint.logTag, DebugFlags.Hints.MultiDeviceFlagHint.hint);

        dataUsageView.setClickable(true);
        dataUsageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!HintManager.getInstance().isShown(DebugFlags.Hints.MultiDeviceFlagHint.logTag)) {
                    HintManager.getInstance().show(DebugFlags.Hints.MultiDeviceFlagHint.logTag);
                }
            }
        });

        RelativeLayout.LayoutParams dataUsageParams = new RelativeLayout.LayoutParams(ScreenSize.getWidth(), ScreenSize.dpToPx(20));
        dataUsageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dataUsageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mainLayout.addView(dataUsageView, dataUsageParams);
        //endregion


        if (!ScreenSize.isPortrait()) {
            // In landscape the title bar, data usage strip and spacer are hidden. In portrait the
            // long-click listener is removed from the video screen.
            setTitleBarVisible(false);
            dataUsageView.setVisibility(View.GONE);
            spacerView.setVisibility(View.GONE);
            controlBar.applyOrientation(Configuration.ORIENTATION_LANDSCAPE);
        } else {
            dataUsageView.setVisibility(View.VISIBLE);
            spacerView.setVisibility(View.VISIBLE);
            videoScreen.setOnLongClickListener(null);
            controlBar.applyOrientation(Configuration.ORIENTATION_PORTRAIT);
        }

        // The countdown lasts autoLeaveMinutes minutes with 1 s ticks; 5 minutes gives 300000 ms.
        // It is started in onConnected and restarted on each touch release and each rotation.
        autoLeaveMinutes = AppSettings.getInstance().getAutoLeaveMinutes();
        // Leaves the watch screen after the idle time while on mobile data
        autoLeaveTimer = new CountDownTimer(autoLeaveMinutes * 60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // not used
            }

            @Override
            public void onFinish() {

                // On expiry, mobile data closes the connection and finishes with result code
                // 11218126. On any other network the timer restarts for another full period.
                if (getNetworkType(getBaseContext()) == 2) {
                    stopConnection(1);
                    setResult(11218126);
                    finish();
                } else if (autoLeaveMinutes != 0) {
                    autoLeaveTimer.cancel();
                    autoLeaveTimer.start();
                }

            }
        };

        // The ratio toasts are built once and reused by onAspectRatioToggle.
        screenRatioToast = Toast.makeText(getBaseContext(), R.string.RS_SCREEN_RATIO, Toast.LENGTH_SHORT);
        videoRatioToast = Toast.makeText(getBaseContext(), R.string.RS_VIDEO_RATIO, Toast.LENGTH_SHORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Leaving the foreground without finishing stops the session and finishes, so this screen does
     * not resume after a pause.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (!this.isFinishing()) {
            stopConnection(1);
            finish();
        }
    }

    /**
     * Tears down in order: the idle timer, resume for a streaming audio session, the connection
     * when a session is active or connecting, the base detach only after an attach, a pending
     * scale while the screen still exists, then the session listener and the video screen.
     */
    @Override
    public void onDestroy() {
        if (autoLeaveMinutes != 0 && autoLeaveTimer != null)
            autoLeaveTimer.cancel();
        autoLeaveTimer = null;

        if (SessionManager.getInstance().isStreaming()) {
            SessionManager.getInstance().resume();
        }

        if (SessionManager.getInstance().hasActiveSessions() ||
                SessionManager.getInstance().isConnecting()) {
            stopConnection(1);
        }

        if (connectedFlag == true)
            super.onSessionDetached();

        if (scaleDelegate != null && videoScreen != null) {
            scaleDelegate.cancelScale();
            scaleDelegate = null;
        }

        SessionManager.getInstance().setListener(null);
        if (videoScreen != null)
            videoScreen.release();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back undoes state in priority order: zoom, then an open control bar popup, then a double-tap
     * page change; only after that does it close the connection and leave.
     */
    @Override
    public void onBackPressed() {

        if (scaleDelegate != null && videoScreen.isZoomed()) {
            scaleDelegate.cancelScale();
            return;
        }

        if (controlBar.isPopupOpen()) {
            controlBar.closePopup();
            return;
        }

        // Restores the saved type through the matching page button click, so onCommand resets
        // pageTypeBeforeChange and applies the layout. A saved type 2 clicks 11213212.
        if (PageController.PageType.isValid(pageTypeBeforeChange)) {
            switch (pageTypeBeforeChange) {
                case 0:
                    controlBar.simulateClick(11213210);
                    break;
                case 1:
                    controlBar.simulateClick(11213211);
                    break;
                case 2:
                    controlBar.simulateClick(11213212);
                    break;
                case 3:
                    controlBar.simulateClick(11213213);
                    break;
            }
            return;
        }

        stopConnection(1);
        // With the launcher as destination, a home intent is started in a new task and this
        // activity finishes; otherwise the default Back behaviour applies.
        if (backwardActivity == BackwardDestination.ANDROID_LAUNCHER) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    //endregion

    //region PUBLIC METHODS
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clean original menu since we insert menu items dynamically.
        menu.clear();
        // Search (1000) is offered only for non-limited sessions on named DEVICE records, capture
        // (1010) whenever hasCapture is set. The ids match handleMenuAction.
        if (!SessionManager.getInstance().isLimitedSession()) {
            // Show search menu item only if siteInfo is got from device
            if ((siteInfo != null) &&
                    (siteInfo.getOrigin() == SiteRecordBase.RecordOrigin.DEVICE) &&
                    (siteInfo.isAnonymous() == false)) {
                menu.add(0, 1000, 0, ClientConfig.OemLabels.getSearchOrPlayText()).setIcon(R.drawable.common_menu_search);
            }
        }

        if (true == hasCapture) {
            menu.add(0, 1010, 0, getString(R.string.RS_CAPTURE)).setIcon(R.drawable.common_menu_capture);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Redoes the orientation-dependent parts of createLayout for the new orientation and restarts
     * the idle countdown when it is enabled.
     */
    @Override
    @SuppressLint("NewApi")
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setTitleBarVisible(true);
            if (autoLeaveMinutes != 0) {
                autoLeaveTimer.cancel();
                autoLeaveTimer.start();
            }
            videoScreen.setOnLongClickListener(null);
            dataUsageView.setVisibility(View.VISIBLE);
            spacerView.setVisibility(View.VISIBLE);
            controlBar.applyOrientation(newConfig.orientation);

            // Portrait places the PTZ button bottom-centred with the control bar's height as its
            // bottom margin.
            RelativeLayout.LayoutParams ptzParams = new RelativeLayout.LayoutParams(ScreenSize.dpToPx(192), ViewGroup.LayoutParams.WRAP_CONTENT);
            ptzParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ptzParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ptzParams.setMargins(0, 0, 0, ScreenSize.dpToPx(ControlBar.getFixedHeight()));
            ptzButton.setLayoutParams(ptzParams);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setTitleBarVisible(false);
            if (autoLeaveMinutes != 0) {
                autoLeaveTimer.cancel();
                autoLeaveTimer.start();
            }
            dataUsageView.setVisibility(View.GONE);
            spacerView.setVisibility(View.GONE);
            controlBar.applyOrientation(newConfig.orientation);

            // Landscape aligns the button to the video's bottom-right edges with 15 dp margins, as
            // in createLayout.
            RelativeLayout.LayoutParams ptzParams = new RelativeLayout.LayoutParams(ScreenSize.dpToPx(192), ViewGroup.LayoutParams.WRAP_CONTENT);
            ptzParams.addRule(RelativeLayout.ALIGN_BOTTOM, videoScreen.getId());
            ptzParams.addRule(RelativeLayout.ALIGN_RIGHT, videoScreen.getId());
            ptzParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ptzParams.setMargins(0, 0, ScreenSize.dpToPx(15), ScreenSize.dpToPx(15));
            ptzButton.setLayoutParams(ptzParams);
        }

    }

    /**
     * Called by the base class to get the title view. The id gives the title a fixed identity, and
     * the video tap handler leaves the watch screen.
     */
    @Override
    protected ViewGroup createTitleView() {
        titleView = new TitleView(this);
        titleView.setId(11210100);
        titleView.setOnTitleVideoListener(new TitleView.OnTitleVideoListener() {
            @Override
            public void onVideoClicked() {

                // Starts the home activity only when it is not already alive, then stops the
                // connection and finishes.
                if (!BaseActivity.isHomeActivityAlive()) {
                    Intent siteListIntent = new Intent(WatchActivity.this, BaseActivity.getHomeActivityClass());
                    startActivity(siteListIntent);
                }

                stopConnection(1);
                finish();
            }
        });

        return titleView;
    }

    @Override
    protected int getTitleIconResource() {
        return R.drawable.common_title_screen;
    }

    /**
     * Returns false for any tracking ID other than 1. It detaches and stops the renderer and
     * destroys it when one exists; only then, if a session is active or connecting, it stops the
     * streams and disconnects.
     */
    @Override
    public boolean closeConnection(int trackingID) {
        if (trackingID != 1) {
            return false;
        }

        RRendererWrapper.getInstance().setRenderListener(videoScreen.getRendererId(), null);
        RRendererWrapper.getInstance().stop(videoScreen.getRendererId());
        if (RRendererWrapper.getInstance().getRenderer(videoScreen.getRendererId()) != null) {
            RRendererWrapper.getInstance().getRenderer(videoScreen.getRendererId()).destroy();
        }

        if (SessionManager.getInstance().hasActiveSessions() ||
                SessionManager.getInstance().isConnecting()) {
            stopVideoStreams();
            SessionManager.getInstance().disconnect();
        }

        return true;
    }

    /**
     * After 250 ms on a Timer thread, requestVideoStreams posts a reselection to the UI thread,
     * which runs only while connection 1 counts as established. The one-shot timer then cancels
     * itself.
     */
    @Override
    public void onConnectionClosed(int trackingID) {

        if (trackingID != 1)
            return;

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                requestVideoStreams();
                timer.cancel();
            }
        }, 250);
    }


    /**
     * Registers every message ID that postMessage is used with; unregisterMessages mirrors the
     * same list.
     */
    @Override
    public void registerMessages() {
        registerMessage(NEW_CONNECTION_ID);
        registerMessage(REMOVED_CONNECTION_ID);
        registerMessage(FINISH_CONNECTION_ID);
        registerMessage(DEVICE_STATUS_ID);
        registerMessage(START_VIDEO_STREAMS_ID);
        registerMessage(NEW_SATELLITE_NAME_LIST);
        registerMessage(REFRESH_SATELLITE_DEWARP);
        registerMessage(REFRESH_SATELLITE_STATUS);
        registerMessage(EVENT_MODE_SWITCH);
        registerMessage(NVR_MODE_END);
    }

    @Override
    protected void unregisterMessages() {
        unregisterMessage(NEW_CONNECTION_ID);
        unregisterMessage(REMOVED_CONNECTION_ID);
        unregisterMessage(FINISH_CONNECTION_ID);
        unregisterMessage(DEVICE_STATUS_ID);
        unregisterMessage(START_VIDEO_STREAMS_ID);
        unregisterMessage(NEW_SATELLITE_NAME_LIST);
        unregisterMessage(REFRESH_SATELLITE_DEWARP);
        unregisterMessage(REFRESH_SATELLITE_STATUS);
        unregisterMessage(EVENT_MODE_SWITCH);
        unregisterMessage(NVR_MODE_END);
    }

    /**
     * Audio grants unlock listen and talk. A storage grant under code 1010 takes the screenshot
     * that handleMenuAction could not take yet. Denials are only logged.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult");
        if (requestCode == REQ_CODE_AUDIO_RECORD_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult granted");
                audioPermissionGranted = true;
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.i(TAG, "onRequestPermissionsResult denied");
            }
        } else if (requestCode == 1010) {
            // Storage permission requested for the screenshot
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "onRequestPermissionsResult granted");
                saveScreenshot();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Log.i(TAG, "onRequestPermissionsResult denied");
            }
        }
    }
    //endregion

    //region Receiver EVENT ACTIONS
    @Override
    public void onMessage(int messageId, Bundle bundle) {
        // Handles the messages posted by the session callbacks.
        RDisconnectInfo info = null;
        int reason = 0;
        switch (messageId) {
            // Marks connection 1 established before reading the bundle, so requestVideoStreams can
            // act. The data usage updates start even when the bundle is null.
            case NEW_CONNECTION_ID:
                setConnectionEstablished(1);
                if (bundle != null) {
                    initCameras(bundle.getInt(DID_CAMERA_COUNT));
                    supportsAudio = bundle.getBoolean(DID_SUPPORT_AUDIO);
                    supportsAlarmOut = bundle.getBoolean(DID_SUPPORT_ALARM_OUT);
                    supportsAlarmBeep = bundle.getBoolean(DID_SUPPORT_ALARM_BEEP);
                    supportsExtraAudioIn = bundle.getBoolean(DID_SUPPORT_AUDIO_EXTRA_CHANNEL_IN);
                    supportsExtraAudioOut = bundle.getBoolean(DID_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT);
                    // An initial camera past the end falls back to the first one; INITIAL_CAMERA 5
                    // with 4 cameras becomes 0.
                    initialCamera = initialCamera < cameraIndices.length ? initialCamera : 0;
                    if (PageController.PageType.isValid(initialLayout)) {
                        videoScreen.setCamerasWithLayout(cameraIndices, initialLayout, initialCamera);
                    } else {
                        videoScreen.setCameras(cameraIndices);
                    }
                    // Capture and pendingStart follow the page type actually shown after the
                    // cameras are set.
                    boolean singlePage = videoScreen.getPageType() == PageController.PageType.SINGLE;
                    hasCapture = singlePage;
                    pendingStart = singlePage;
                    refreshMenu();
                }
                dataUsageView.startUpdates();
                break;

            // Stops the data usage updates, reports the disconnect to the base class with reason 0
            // and null info when no bundle came, and shows a closed-connection toast through the
            // UI handler.
            case REMOVED_CONNECTION_ID:
                dataUsageView.stopUpdates();
                if (bundle != null) {
                    reason = bundle.getInt(DID_DISCONNECTED_REASON);
                    info = (RDisconnectInfo) bundle.getParcelable(DID_DISCONNECTED_INFO_ATTACHMENT);
                }
                reportDisconnection(1, reason, info);
                getUiHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(WatchActivity.this,
                                getString(R.string.RS_WATCH_CONNECTION_CLOSED), Toast.LENGTH_SHORT).show();
                    }
                });
                break;

            // A user close ends the screen without a report, going to the home screen first when
            // the back destination is the launcher.
            case FINISH_CONNECTION_ID:
                stopConnection(1);
                if (backwardActivity == BackwardDestination.ANDROID_LAUNCHER) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                finish();
                break;

            // Camera selection follows status updates only when enabled in settings or for limited
            // sessions. Status, names and pane info are always pushed to the video screen.
            case DEVICE_STATUS_ID:
                if (AppSettings.getInstance().isCameraSelectionEnabled() || SessionManager.getInstance().isLimitedSession()) {
                    updateCameraSelection();
                }
                videoScreen.setCameraStatus(SessionManager.getInstance().getStatusTracker().getCameraStatus());
                videoScreen.setCameraNames(SessionManager.getInstance().getStatusTracker().getCameraNames(this));
                videoScreen.setPaneInfo(SessionManager.getInstance().getStatusTracker().getPaneInfo(videoScreen.getRendererId()));
                refreshControls();
                break;

            case NEW_SATELLITE_NAME_LIST:
                // onNamesReceived always posts a bundle, so the string array lookup has a bundle
                // here. Choosing a name selects that satellite index for the page's first camera.
                SatelliteDialog.show(this, bundle.getStringArray(DID_STRING_ARRAY), new SatelliteDialog.Listener() {
                    @Override
                    public void onSelected(int index) {
                        SessionManager.getInstance().selectSatellite(videoScreen.getFirstCameraInCurrentPage(), index);
                    }
                });
                break;

            case EVENT_MODE_SWITCH:
                switchOverlayMode();
                break;

            // Clears both indicators on the camera recorded at stream start and on the page's
            // current first camera; when they differ, all four indicators are cleared.
            case NVR_MODE_END: {
                ptzButton.setVisibility(View.GONE);
                overlayType = null;
                int firstCamera = videoScreen.getFirstCameraInCurrentPage();
                if (lastCamera != firstCamera) {
                    videoScreen.setListenIndicator(lastCamera, false);
                    videoScreen.setTalkIndicator(lastCamera, false);
                }
                videoScreen.setListenIndicator(firstCamera, false);
                videoScreen.setTalkIndicator(firstCamera, false);
                controlBar.getAudioPanel().reset();
                break;
            }

            default:
                break;
        }
    }

    /**
     * Called per rendered frame; a UI refresh is queued only when updateRenderedFrame returns
     * true.
     */
    @Override
    public void onFrameRendered(int pane, long timestampUs, int type, RSize wh) {
        // The controls depend on the zoom state, which the rendered frames tell.
        if (videoScreen.updateRenderedFrame(pane, timestampUs, type, wh)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshControls();
                }
            });
        }
    }

    /**
     * Result 1 re-requests the video streams; every other result is ignored.
     */
    @Override
    public void onRenderResult(int result, int pane) {
        if (result == 1) {
            requestVideoStreams();
        }
    }

    /**
     * Starts the idle timer and restarts the meter, then packs the camera count and feature flags
     * into a bundle so that NEW_CONNECTION_ID applies them in onMessage.
     */
    @Override
    public void onConnected(int cameraCount, SessionInfo capability) {
        if (autoLeaveMinutes != 0 && autoLeaveTimer != null) {
            autoLeaveTimer.start();
        }

        if (DebugFlags.measureBandwidth) {
            bandwidthMeter.stop();
            bandwidthMeter.start();
        }
        Bundle bundle = new Bundle();
        bundle.putInt(DID_CAMERA_COUNT, cameraCount);
        bundle.putBoolean(DID_SUPPORT_AUDIO, capability.has(SessionInfo.Feature.AUDIO));
        bundle.putBoolean(DID_SUPPORT_ALARM_OUT, capability.has(SessionInfo.Feature.ALARM_OUT));
        bundle.putBoolean(DID_SUPPORT_ALARM_BEEP, capability.has(SessionInfo.Feature.ALARM_OUT_BEEP));
        bundle.putBoolean(DID_SUPPORT_AUDIO_EXTRA_CHANNEL_IN, capability.has(SessionInfo.Feature.AUDIO_EXTRA_CHANNEL_IN));
        bundle.putBoolean(DID_SUPPORT_AUDIO_EXTRA_CHANNEL_OUT, capability.has(SessionInfo.Feature.AUDIO_EXTRA_CHANNEL_OUT));
        postMessage(NEW_CONNECTION_ID, bundle);
    }

    /**
     * Dewarp info is dropped entirely unless the OEM policy enables dewarp; otherwise it is stored
     * and the controls are refreshed on the UI thread.
     */
    @Override
    public void onDewarpInfo(int cameraNumber, RVideoDewarpInfo info) {
        if (ClientConfig.OemPolicy.isDewarpEnabled()) {
            videoScreen.setDewarpInfo(cameraNumber, info);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshControls();
                }
            });
        }
    }

    @Override
    public void onNamesReceived(int cameraNumber, String[] nameList) {
        Bundle bundle = new Bundle();
        bundle.putStringArray(DID_STRING_ARRAY, nameList);

        postMessage(NEW_SATELLITE_NAME_LIST, bundle);
    }

    /**
     * Passes the camera change straight to the video screen without posting a message.
     */
    @Override
    public void onPageCameraChanged(int currentPage, int cameraNumber) {
        videoScreen.updatePaneCamera(currentPage, cameraNumber);
    }

    //endregion

    //region CONTROL COMMAND CALLBACK METHODS, etc...

    @Override
    public void onDisconnected(int disconnectReason, int disconnectStatus, RDisconnectInfo info) {
        // Only reason 0 during a user-initiated close finishes quietly; any other reason, or
        // reason 0 without a user close, is reported as a removed connection.
        if ((disconnectReason == 0) && SessionManager.getInstance().isUserClosing()) {
            postMessage(FINISH_CONNECTION_ID, null);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt(DID_DISCONNECTED_REASON, disconnectReason);

            if (info != null)
                bundle.putParcelable(DID_DISCONNECTED_INFO_ATTACHMENT, info);

            postMessage(REMOVED_CONNECTION_ID, bundle);
        }

        if (DebugFlags.measureBandwidth) {
            bandwidthMeter.stop();
        }
    }


    /**
     * REPEAT true sends the command with value 1, REPEAT false or command 8 sends 8 with 0, and no
     * REPEAT key sends the command once with 0. Holding the 11213313 view sends (pane, 2, 1), and
     * releasing it sends (pane, 8, 0).
     */
    private void applyCameraCommand(int pane, int command, Bundle extraInfo) {
        if ((extraInfo != null) && extraInfo.containsKey("REPEAT")) {
            boolean isRepeat = extraInfo.getBoolean("REPEAT");
            // Command 8 stops the camera movement
            if ((true == isRepeat) &&
                    (8 != command)) {
                SessionManager.getInstance().sendCameraCommand(pane, command, 1);
            } else {
                SessionManager.getInstance().sendCameraCommand(pane, 8, 0);
            }
        } else {
            SessionManager.getInstance().sendCameraCommand(pane, command, 0);
        }
    }

    private void applyPaneCommand(int currentPane, int command, Bundle extraInfo) {
        // Same press-and-hold rule as for camera commands. Here AUTO_TRACKING never repeats, and a
        // release sends the stop command that PaneCommands pairs with the given command instead of
        // a fixed one.
        if ((extraInfo != null) && extraInfo.containsKey("REPEAT")) {
            // A held ZOOM_IN sends (pane, ZOOM_IN, 1), and its release sends (pane,
            // getStopCommand(ZOOM_IN), 0).
            boolean isRepeated = extraInfo.getBoolean("REPEAT");
            if ((true == isRepeated) &&
                    (PaneCommands.AUTO_TRACKING != command)) {
                SessionManager.getInstance().sendPaneCommand(currentPane, command, 1);
            } else {
                int stopCommand = PaneCommands.getStopCommand(command);
                SessionManager.getInstance().sendPaneCommand(currentPane, stopCommand, 0);
            }
        } else {
            SessionManager.getInstance().sendPaneCommand(currentPane, command, 0);
        }
    }

    /**
     * Recomputes every control bar flag. Zoom forces page, audio, PTZ and alarm controls off. PTZ
     * features are then decoded from the first pane's capability bits, and session authority can
     * hide the alarm and audio buttons last. It ends by refreshing the menu.
     */
    private void updateControlBar(boolean zoomed) {
        boolean alarmVisible = true;
        boolean singlePage = videoScreen.getPageType() == PageController.PageType.SINGLE;
        int firstPane = videoScreen.getFirstPaneInCurrentPage();
        boolean multiCamera = cameraIndices.length > 1;
        // Navigation needs more cameras than the page holds: 8 cameras on a 4-pane page enables
        // it, while 4 cameras on a 4-pane page does not.
        boolean pageNavigation = cameraIndices.length > 1 && videoScreen.getPaneCapacityInCurrentPage() < cameraIndices.length;
        // Without extra channels, audio shows only on a single page whose first pane supports
        // audio. With any extra channel it is offered on every page, unless zoom or missing audio
        // authority hides it.
        boolean audioVisible = !supportsExtraAudioIn && !supportsExtraAudioOut
                ? singlePage && supportsAudio && SessionManager.getInstance().getStatusTracker().supportsAudio(firstPane)
                : true;
        if (singlePage) {
            hasCapture = SessionManager.getInstance().getStatusTracker().getPaneState(firstPane) == PaneState.ACTIVE;
        } else {
            hasCapture = false;
        }
        if (!multiCamera) {
            controlBar.resetPageButtons();
        }
        // Zoom clears the local flags too, so the page, audio and PTZ decisions below all come out
        // hidden.
        if (zoomed) {
            controlBar.setControlsVisible(false);
            audioVisible = false;
            pageNavigation = false;
            multiCamera = false;
            singlePage = false;
        } else {
            controlBar.setControlsVisible(true);
        }
        controlBar.setPageButtonsVisible(multiCamera);
        controlBar.setPageNavigationVisible(pageNavigation);
        controlBar.setAudioButtonVisible(audioVisible);
        // With several cameras, the page buttons show only when the bar has a page selector, which
        // also receives the camera count.
        if (multiCamera) {
            if (controlBar.isPageSelectorAvailable()) {
                controlBar.setCameraCount(cameraIndices.length);
                controlBar.setPageButtonsVisible(true);
            } else {
                controlBar.setPageButtonsVisible(false);
            }
        }

        ChannelStatusTracker tracker = SessionManager.getInstance().getStatusTracker();
        // PTZ is considered only on an unzoomed single page whose first pane reports nonzero
        // capabilities.
        boolean hasPtz = zoomed ? false
                : singlePage && tracker != null && tracker.getPtzCapabilities(videoScreen.getRendererId(), firstPane) != 0;
        if (tracker != null && hasPtz) {
            currentPane = firstPane;
            int capabilities = tracker.getPtzCapabilities(videoScreen.getRendererId(), currentPane);
            // Bit 0x200 counts as both pan-tilt and zoom and marks pane control. Capabilities 0x22
            // give no pan-tilt, zoom on, preset on and no pane control, and they make PTZ
            // available through bit 2.
            boolean panTilt = (capabilities & 1) != 0 || (capabilities & 0x200) != 0;
            boolean zoom = (capabilities & 2) != 0 || (capabilities & 0x200) != 0;
            boolean paneControl = (capabilities & 0x200) != 0;
            controlBar.setPtzModes(panTilt, zoom, paneControl);
            controlBar.setPanTiltEnabled(panTilt);
            controlBar.setPresetEnabled((capabilities & 0x20) != 0);
            controlBar.setFocusEnabled((capabilities & 4) != 0);
            controlBar.setIrisEnabled((capabilities & 8) != 0);
            controlBar.setZoomEnabled(zoom);
            controlBar.setAutoFocusEnabled((capabilities & 0x100) != 0);
            // For pane control, availability waits for pendingFocus to see a frame from that pane,
            // which onVideoFrame reports only while dewarp is enabled.
            if (paneControl) {
                // The PTZ button is shown once a frame of this pane arrives
                pendingFocus.setPending(true, firstPane);
            } else {
                pendingFocus.setPending(false, -1);
                // The second argument is true for bits 1, 0x20, 2 or 0x200. Bits 4, 8 and 0x100
                // count only with extended PTZ, since && binds tighter than ||.
                controlBar.setPtzAvailable(true,
                        (capabilities & 1) != 0 || (capabilities & 0x20) != 0 || (capabilities & 2) != 0 || (capabilities & 0x200) != 0
                        || ClientConfig.OemPolicy.isExtendedPtzEnabled()
                        && ((capabilities & 4) != 0 || (capabilities & 8) != 0 || (capabilities & 0x100) != 0));
            }
        } else {
            // Without PTZ, the pending request is disarmed and PTZ commands lose their target
            // pane.
            pendingFocus.setPending(false, -1);
            currentPane = -1;
            controlBar.setPtzAvailable(false, false);
            controlBar.setPtzModes(false, false, false);
            controlBar.setPanTiltEnabled(false);
            controlBar.setPresetEnabled(false);
            controlBar.setFocusEnabled(false);
            controlBar.setIrisEnabled(false);
            controlBar.setZoomEnabled(false);
            controlBar.setAutoFocusEnabled(false);
        }

        // The alarm button needs no zoom and either alarm-out or beep support; hasAlarmControl can
        // still hide it afterwards.
        if (zoomed) {
            alarmVisible = false;
        } else if (!supportsAlarmOut && !supportsAlarmBeep) {
            alarmVisible = false;
        }
        controlBar.setAlarmButtonVisible(alarmVisible);
        if (!SessionManager.getInstance().hasAlarmControl()) {
            controlBar.setAlarmButtonVisible(false);
        }
        if (!SessionManager.getInstance().hasAudioAuthority()) {
            controlBar.setAudioButtonVisible(false);
        }
        refreshMenu();
    }

    /**
     * Dispatches view ids from the control bar, gestures and simulated clicks. Page buttons and
     * PTZ views map to fixed commands, and extraInfo's REPEAT flag turns PTZ presses into start
     * and stop pairs.
     */
    @Override
    public void onCommand(int viewId, Bundle extraInfo) {
        switch (viewId) {
            // Opening PTZ drops the saved double-tap page type, so Back no longer restores it.
            case ControlBar.ID_PTZ:
                pageTypeBeforeChange = -1;
                break;

            // The first pane is captured when the dialog opens, not when a page is picked.
            case ControlBar.ID_PAGES: {
                final int firstPane = videoScreen.getFirstPaneInCurrentPage();
                LayoutDialog.show(this, firstPane, videoScreen.getPaneListInCurrentPage().length, SessionManager.getInstance().getStatusTracker().getCameraNames(WatchActivity.this), new LayoutDialog.Listener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onPageSelected(int page, int paneCount) {
                        // Page p with n panes covers panes p*n to p*n+n-1; page 1 with 4 panes
                        // covers 4..7. A first pane of 5 therefore triggers the audio click before
                        // the page is shown.
                        int paneMin = (page * paneCount);
                        int paneMax = paneMin + paneCount;
                        if ((firstPane >= paneMin) && (firstPane < paneMax)) {
                            if (SessionManager.getInstance().isStreaming() &&
                                    overlayType != PtzButton.Mode.NVR) {
                                controlBar.simulateClick(ControlBar.ID_AUDIO);
                            }
                        }
                        videoScreen.setScrollLock(false);
                        videoScreen.showPage(videoScreen.getPageType(), page);
                    }
                });
                break;
            }

            // Starts an audio session when none is streaming, otherwise calls resume. The
            // simulated audio clicks elsewhere run while streaming, so they reach resume.
            case ControlBar.ID_AUDIO:
                if (supportsAudio || supportsExtraAudioIn || supportsExtraAudioOut) {
                    if ((!SessionManager.getInstance().isStreaming())) {
                        SessionManager.getInstance().startAudioSession();
                    } else {
                        SessionManager.getInstance().resume();
                    }
                }
                break;

            // Unlocking keeps the lock while still zoomed. A renderer that supports motion for the
            // first camera also gets a lock or release command through the gesture delegate.
            case ControlBar.ID_SCROLL_LOCK: {
                scrollLocked = !scrollLocked;

                if (scrollLocked == true) {
                    videoScreen.setScrollLock(true);
                } else {
                    videoScreen.setScrollLock(videoScreen.isZoomed());
                }

                int firstCamera = videoScreen.getFirstCameraInCurrentPage();
                if (RRendererWrapper.getInstance().getRenderer(videoScreen.getRendererId()).supportsMotion(firstCamera)) {
                    RMotionCommand motionCommand;
                    if (scrollLocked == false) {
                        motionCommand = RMotionCommand.createRelease();
                    } else {
                        motionCommand = RMotionCommand.createLock();
                    }

                    gestureDelegate.handleMotionCommand(motionCommand);
                }
                break;
            }

            // The status array is sized from the last channel number plus one, so channels {1,3,4}
            // give 5 entries, all false. Without alarm-out support both arrays stay null and the
            // dialog gets only the beep option.
            case ControlBar.ID_ALARM_OUT: {
                int[] alarmOutChannels = null;
                boolean[] alarmOutStatus = null;
                if (supportsAlarmOut == true) {
                    ChannelStatusTracker tracker = SessionManager.getInstance().getStatusTracker();
                    alarmOutChannels = tracker.getAlarmOutChannels(videoScreen.getFirstCameraInCurrentPage());
                    alarmOutStatus = new boolean[alarmOutChannels[alarmOutChannels.length - 1] + 1];
                    Arrays.fill(alarmOutStatus, false);
                }

                final AlarmOutDialog dialog = new AlarmOutDialog(this,
                        alarmOutChannels,
                        alarmOutStatus,
                        supportsAlarmBeep,
                        new AlarmOutDialog.Listener() {
                            @Override
                            public void onAlarmOutChanged(int channel, boolean turnOn) {
                                if (supportsAlarmOut == true) {
                                    SessionManager.getInstance().setAlarmOut(channel, turnOn);
                                }
                            }

                            @Override
                            public void onBeepChanged(boolean turnOn) {
                                if (supportsAlarmBeep == true) {
                                    SessionManager.getInstance().setAlarmBeep(turnOn);
                                }
                            }
                        });
                DialogManager.getInstance().show(new DialogManager.Factory() {
                    @Override
                    public Dialog createDialog() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WatchActivity.this);
                        builder.setTitle(getString(R.string.RS_ALARM_OUT));
                        builder.setView(dialog);
                        builder.setPositiveButton(getString(R.string.RS_OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogManager.getInstance().dismiss();

                                // Pressing OK dismisses the dialog and switches the beep off
                                // whenever beep is supported.
                                if (supportsAlarmBeep == true) {
                                    SessionManager.getInstance().setAlarmBeep(false);
                                }
                            }
                        });
                        return builder.create();
                    }
                });
                break;
            }

            // Switches listen off for the page's first camera: indicator, audio panel and session.
            case ControlBar.ID_LISTEN: {
                int firstCamera = videoScreen.getFirstCameraInCurrentPage();
                videoScreen.setListenIndicator(firstCamera, false);
                controlBar.getAudioPanel().setListenActive(false);
                SessionManager.getInstance().setCameraListen(false);
                break;
            }

            case ControlBar.ID_TALK: {
                int firstCamera = videoScreen.getFirstCameraInCurrentPage();
                videoScreen.setTalkIndicator(firstCamera, false);
                controlBar.getAudioPanel().setTalkActive(false);
                SessionManager.getInstance().setCameraTalk(false);
                break;
            }

            // A press of the same type does nothing. A change drops the saved double-tap type,
            // stops streaming camera audio and shows the new type at the page holding the current
            // first pane.
            case 11213210:
                if (videoScreen.getPageType() != 0) {
                    pageTypeBeforeChange = -1;
                    if (SessionManager.getInstance().isStreaming() &&
                            overlayType != PtzButton.Mode.NVR) {
                        controlBar.simulateClick(ControlBar.ID_AUDIO);
                    }
                    applyLayoutPage(0);
                }
                break;

            case 11213211:
                if (videoScreen.getPageType() != 1) {
                    pageTypeBeforeChange = -1;
                    if (SessionManager.getInstance().isStreaming() &&
                            overlayType != PtzButton.Mode.NVR) {
                        controlBar.simulateClick(ControlBar.ID_AUDIO);
                    }
                    applyLayoutPage(1);
                }
                break;

            case 11213212:
                if (videoScreen.getPageType() != 2) {
                    pageTypeBeforeChange = -1;
                    if (SessionManager.getInstance().isStreaming() &&
                            overlayType != PtzButton.Mode.NVR) {
                        controlBar.simulateClick(ControlBar.ID_AUDIO);
                    }
                    applyLayoutPage(2);
                }
                break;

            case 11213213:
                if (videoScreen.getPageType() != 3) {
                    pageTypeBeforeChange = -1;
                    if (SessionManager.getInstance().isStreaming() &&
                            overlayType != PtzButton.Mode.NVR) {
                        controlBar.simulateClick(ControlBar.ID_AUDIO);
                    }
                    applyLayoutPage(3);
                }
                break;

            // Camera PTZ commands
            case 11213311:
                // Views 11213311 to 11213319 map in order to camera commands 0 to 8, all aimed at
                // currentPane.
                applyCameraCommand(currentPane, 0, extraInfo);
                break;
            case 11213312:
                applyCameraCommand(currentPane, 1, extraInfo);
                break;
            case 11213313:
                applyCameraCommand(currentPane, 2, extraInfo);
                break;
            case 11213314:
                applyCameraCommand(currentPane, 3, extraInfo);
                break;
            case 11213315:
                applyCameraCommand(currentPane, 4, extraInfo);
                break;
            case 11213316:
                applyCameraCommand(currentPane, 5, extraInfo);
                break;
            case 11213317:
                applyCameraCommand(currentPane, 6, extraInfo);
                break;
            case 11213318:
                applyCameraCommand(currentPane, 7, extraInfo);
                break;
            case 11213319:
                applyCameraCommand(currentPane, 8, extraInfo);
                break;

            // Enable auto-focus
            case ControlBar.ID_AUTO_FOCUS:
                // Auto-focus is a single call, with no REPEAT handling and no pane argument.
                SessionManager.getInstance().autoFocus();
                break;

            // Pane (digital) PTZ commands
            case 11213331:
                // Digital pane commands also go to currentPane and follow applyPaneCommand's
                // press-and-hold rule.
                applyPaneCommand(currentPane, PaneCommands.ZOOM_IN, extraInfo);
                break;

            case 11213332:
                applyPaneCommand(currentPane, PaneCommands.ZOOM_OUT, extraInfo);
                break;

            case 11213333:
                applyPaneCommand(currentPane, PaneCommands.MOVE_LEFT, extraInfo);
                break;

            case 11213334:
                applyPaneCommand(currentPane, PaneCommands.MOVE_RIGHT, extraInfo);
                break;

            case 11213335:
                applyPaneCommand(currentPane, PaneCommands.MOVE_UP, extraInfo);
                break;

            case 11213336:
                applyPaneCommand(currentPane, PaneCommands.MOVE_DOWN, extraInfo);
                break;

            case 11213337:
                // HOME is always sent once, without the REPEAT handling.
                applyPaneCommand(currentPane, PaneCommands.HOME, null);
                // Passing null extraInfo takes the single-send branch of applyPaneCommand with
                // value 0.
                break;

            case 11213338:
                applyPaneCommand(currentPane, PaneCommands.AUTO_TRACKING, extraInfo);
                break;
            case ControlBar.ID_RESET_ZOOM:
                videoScreen.resetZoom();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only for 1000 and 1010, so other menu ids fall through to super in
     * onOptionsItemSelected.
     */
    private boolean handleMenuAction(int item) {
        boolean ret = false;
        switch (item) {
            case 1000: {
                // Search passes the site key, origin name, current camera and page type, the same
                // extras onCreate reads. An empty key opens the home activity instead.
                String siteUid = (siteInfo != null) ? siteInfo.getSiteKey() : "";
                Intent intent;
                if (siteUid.length() > 0) {
                    int currentCamera = videoScreen.getFirstCameraInCurrentPage();
                    intent = new Intent(WatchActivity.this, SearchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("SITE_INFO_SITEKEY", siteUid);
                    bundle.putString("HOST_INFO_TYPE", siteInfo.getOrigin().name());
                    bundle.putInt("INITIAL_CAMERA", currentCamera);
                    bundle.putInt("INITIAL_LAYOUT", videoScreen.getPageType());
                    intent.putExtras(bundle);
                } else {
                    intent = new Intent(WatchActivity.this, getHomeActivityClass());
                }

                // The scale is cancelled and the video screen released before the next activity
                // starts; the connection is stopped after that.
                if (scaleDelegate != null) {
                    scaleDelegate.cancelScale();
                    scaleDelegate = null;
                }

                videoScreen.release();
                startActivity(intent);
                stopConnection(1);
                finish();
                ret = true;
                break;
            }

            case 1010: {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(WatchActivity.this);
                alertDialogBuilder.setTitle(R.string.RS_ANDROID_PERMISSION_DENIED);
                alertDialogBuilder.setMessage(R.string.RS_ANDROID_PERMISSION_WRITE_EXTERNAL_STORAGE_MSG);
                alertDialogBuilder.setPositiveButton(R.string.RS_OK, null);
                // With the storage permission already granted, the screenshot is taken at once;
                // otherwise onRequestPermissionsResult takes it after a grant under code 1010.
                boolean granted = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1010, alertDialogBuilder.create());
                if (granted == true) {
                    saveScreenshot();
                }
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!handleMenuAction(item.getItemId())) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    @Override
    public void onCameraRefresh(int camera) {
        videoScreen.refreshCamera(camera);
    }

    @Override
    public void onCameraStatus(int camera) {
    }

    /**
     * Reported through NVR_MODE_END so that the overlay and indicators are cleared from onMessage.
     */
    @Override
    public void onStreamStopped(int disconnectStatus) {
        postMessage(NVR_MODE_END, null);
    }

    @Override
    public void onUpdate() {
        postMessage(DEVICE_STATUS_ID, null);
    }

    @Override
    public void onStreamStarted() {
        // The current index is recorded before the mode switch so that NVR_MODE_END can clear this
        // camera later.
        lastCamera = SessionManager.getInstance().getCurrentIndex();
        postMessage(EVENT_MODE_SWITCH, null);
    }
    //endregion

    private void applyLayoutPage(int pageType) {
        // Keeps the current first pane in view: getPageForPane finds the page of the new type that
        // contains it.
        int currentPane = videoScreen.getFirstPaneInCurrentPage();
        int currentPage = videoScreen.getPageForPane(pageType, currentPane);
        videoScreen.showPage(pageType, currentPage);
    }

    /**
     * Capture is hidden and the menu invalidated while the save runs; the callback turns capture
     * back on, whatever the outcome.
     */
    private void saveScreenshot() {
        videoScreen.captureScreen(this, siteInfo.getSiteKey(), new ImageSaver.Callback() {
            @Override
            public void onSaved(boolean success, String result) {
                // Tell the media scanner about the new image so that it shows up in the gallery.
                final Toast toastSave = Toast.makeText(WatchActivity.this, result, Toast.LENGTH_SHORT);
                final Toast toastResult = Toast.makeText(WatchActivity.this,
                        (success == true) ? getString(R.string.RS_SAVE_IMAGE_SUCCESS) : getString(R.string.RS_SAVE_IMAGE_FAIL), Toast.LENGTH_SHORT);

                if (success == true) {
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    intent.setData(Uri.fromFile(new File(result)));
                    sendBroadcast(intent);
                    toastSave.show();
                }

                // On success the path toast shows first and, after 2 s, is replaced by the result
                // toast; a failure shows only the result toast.
                if (success == true) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toastSave.cancel();
                            toastResult.show();
                        }
                    }, 2000);
                } else {
                    toastResult.show();
                }

                hasCapture = true;
                invalidateOptionsMenu();
            }
        });


        hasCapture = false;
        invalidateOptionsMenu();
    }

    /**
     * The controls always follow the video screen's current zoom state.
     */
    private void refreshControls() {
        updateControlBar(videoScreen.isZoomed());
    }

    /**
     * Marks which of the device's cameras the current page shows and sends that selection to the
     * session, restarting the meter when measuring.
     */
    @SuppressLint("DefaultLocale")
    private void updateCameraSelection() {
        int[] pageCameras = videoScreen.getCameraListInCurrentPage();
        // The array has one entry per camera of the whole device and is indexed by camera number.
        // Every camera shown on the current page must be in 0..length-1.
        boolean[] selectedStatus = new boolean[cameraIndices.length];
        // With 4 cameras and a page showing 2 and 3, the selection is {false, false, true, true}.
        Arrays.fill(selectedStatus, false);
        for (int camera : pageCameras) {
            selectedStatus[camera] = true;
        }
        SessionManager.getInstance().selectChannels(selectedStatus);

        if (DebugFlags.measureBandwidth) {
            bandwidthMeter.stop();
            bandwidthMeter.start();
        }
    }

    /**
     * Stops every stream and the meter, but leaves the session connected.
     */
    private void stopVideoStreams() {
        SessionManager.getInstance().stopAll();
        if (DebugFlags.measureBandwidth) {
            bandwidthMeter.stop();
        }
    }

    /**
     * Fills only once, so later connections keep the first count; a count of 3 gives {0, 1, 2}.
     */
    private void initCameras(int cameraCount) {
        if (cameraIndices.length == 0) {
            cameraIndices = new int[cameraCount];
            for (int i = 0; i < cameraCount; ++i) {
                cameraIndices[i] = i;
            }
        }
    }

    /**
     * Created in createLayout and set to null in onDestroy.
     */
    private CountDownTimer autoLeaveTimer;

    /**
     * Always reports the event consumed after normal dispatch. Each finger lift restarts the idle
     * countdown when it is enabled.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_UP && autoLeaveMinutes != 0) {
            autoLeaveTimer.cancel();
            autoLeaveTimer.start();
        }
        return true;
    }

    /**
     * Every frame updates the renderer frame size and the meter before reaching the video screen.
     */
    @Override
    public void onVideoFrame(final VideoFrame frame) {
        RRendererWrapper.getInstance().setFrameSize(frame.size.getWidth(), frame.size.getHeight());
        if (DebugFlags.measureBandwidth) {
            if (!bandwidthMeter.isRunning()) {
                bandwidthMeter.start();
            } else {
                bandwidthMeter.update();
            }
        }
        // One-shot: only the first frame after a single-page connection posts the stream start.
        if (pendingStart == true) {
            pendingStart = false;
            postMessage(START_VIDEO_STREAMS_ID, null);
        }

        videoScreen.updateFrame(frame);
        // Pending PTZ enables advance only while dewarp is enabled.
        if (ClientConfig.OemPolicy.isDewarpEnabled()) {
            pendingFocus.onFrameReceived(frame.cameraId);
        }
    }

    /**
     * Listeners are set before connecting so the session and renderer callbacks reach this
     * activity. A negative result disconnects and reports failure, passing the method code only
     * for devices with isUsedVrns set and 0 otherwise.
     */
    @Override
    public boolean openConnection(SiteRecordBase siteInfo, int trackingID) {
        if (trackingID == 1) {
            SessionManager.getInstance().setListener(WatchActivity.this);
            RRendererWrapper.getInstance().setRenderListener(videoScreen.getRendererId(), WatchActivity.this);
            int communicationMethod = SessionManager.getInstance().connect(siteInfo);
            if (communicationMethod < 0) {
                SessionManager.getInstance().disconnect();
                boolean reportMethod = (siteInfo.getOrigin() == SiteRecordBase.RecordOrigin.DEVICE) ? ((SiteInfo) siteInfo).isUsedVrns() : false;
                reportConnectionFailure(trackingID, reportMethod ? communicationMethod : 0, null);
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onEventReceived(EventInfo event) {
    }

    @Override
    public void onInfoReceived(int sessionIndex, SessionInfo info) {
    }

    /**
     * Selects the current page's cameras again on the UI thread, so that their streams start
     * anew, while this screen's connection stands.
     */
    private void requestVideoStreams() {
        // The UI-thread hop lets the Timer task and the renderer callbacks call this safely from
        // other threads.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isConnectionEstablished(1)) {
                    updateCameraSelection();
                }
            }
        });
    }

    /**
     * Lets onDestroy tell whether the base class still needs onSessionDetached.
     */
    @Override
    protected void onSessionAttached() {
        connectedFlag = true;
    }

    @Override
    protected void onSessionDetached() {
        connectedFlag = false;
    }
}
