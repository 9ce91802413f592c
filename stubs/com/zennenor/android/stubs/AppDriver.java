/*
 * The host's part of a run (Robolectric stands in for the Android device and its microphone):
 * places the user's sites and layouts files and the recorders file, starts the app as Android
 * does (MainApp, then the launcher activity), taps as told, and prints what each step caused:
 * the screen's texts, the dialog shown, new toasts, the connection's log, where the renderer was
 * told to draw cameras, the audio played, and what the recorders were told and sent.
 *
 * System properties: sites, layouts, recorders (files); grant (permissions the user grants,
 * comma-separated); tap (the home list row to open);
 * clicks (comma-separated steps on the watch screen: a control id clicks it, "hold:ID" presses
 * and releases it, "back" presses Back, "menu:ID" picks a menu item, "pick:N" a dialog's item,
 * "button:N" a dialog's button (-1 positive, -2 negative), "check:TAG" a dialog's check box,
 * "listen" and "talk" the audio buttons, "tap", "doubletap" and "pinch" touch the video, "drop"
 * makes the recorders of the opened site or layout drop their links). A step on a control, menu
 * item or dialog that a user can't reach (not shown, not enabled) says so and does nothing.
 */
package com.zennenor.android.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennenor.android.rasmobile.activity.SiteListActivity;
import com.zennenor.android.rasmobile.activity.WatchActivity;
import com.zennenor.android.rasmobile.activity.view.PtzButton;
import com.zennenor.android.rasmobile.activity.view.VideoScreen;
import com.zennenor.android.rasmobile.data.DeviceStore;
import com.zennenor.android.rasmobile.data.LayoutStore;
import com.zennenor.android.rasmobile.data.SiteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class AppDriver {
    /**
     * How far the app's clock runs after a step before its screen is printed: past the longest
     * work that the app posts for later (the capture's second toast, 2 s on).
     */
    private static final long STEP_MS = 2500;

    /**
     * Runs the main looper until the condition holds or the app's clock has advanced by the time,
     * in steps of 10 ms, with as much real time for the app's other threads.
     */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        for (long waited = 0; waited < timeoutMs; waited += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /**
     * The text of every shown text view and button, depth first, one per line.
     */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, out, "");
        return out.toString();
    }

    private static void dump(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(((TextView) view).getText())
                    .append(view.isEnabled() ? "" : " (disabled)").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int index = 0; index < ((ViewGroup) view).getChildCount(); ++index) {
                dump(((ViewGroup) view).getChildAt(index), out, indent + (view instanceof ListView ? "- " : ""));
            }
        }
    }

    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int index = 0; root instanceof ViewGroup && index < ((ViewGroup) root).getChildCount(); ++index) {
            T found = find(((ViewGroup) root).getChildAt(index), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A tap, a double tap, or two fingers spreading apart, in the middle of the view.
     */
    private static void gesture(View view, int taps, boolean pinch) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        if (!pinch) {
            for (long time : Arrays.copyOf(new long[]{0, 100}, taps)) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, time, MotionEvent.ACTION_DOWN, x, y, 0));
                view.dispatchTouchEvent(MotionEvent.obtain(0, time + 50, MotionEvent.ACTION_UP, x, y, 0));
            }
            return;
        }
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x - 20, y, 0));
        for (int step = 0; step <= 10; ++step) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = x - 20 - step * 20;
            at[1].x = x + 20 + step * 20;
            at[0].y = at[1].y = y;
            at[0].pressure = at[1].pressure = at[0].size = at[1].size = 1;
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : step == 10 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_UP, x - 220, y, 0));
    }

    private static int toastsShown = 0;
    private static int logsShown = 0;
    private static final Map<Integer, RectF> rectsShown = new HashMap<Integer, RectF>();
    private static final AtomicLong played = new AtomicLong();

    private static void print(String title, Activity activity) {
        System.out.println("=== " + title + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.print(dump(activity.getWindow().getDecorView()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[dialog] " + shadowOf(dialog).getTitle()
                    + (dialog.getListView() != null ? " " + Arrays.toString(shadowOf(dialog).getItems()) : ""));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NetworkBaseActivity");
        for (; logsShown < logs.size(); ++logsShown) {
            System.out.println("[log] " + logs.get(logsShown).msg);
        }
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); ++toastsShown) {
            System.out.println("[toast] " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toastsShown)), "text"));
        }
        synchronized (ShadowRRenderer.cameraRects) {
            for (Map.Entry<Integer, RectF> rect : ShadowRRenderer.cameraRects.entrySet()) {
                if (!rect.getValue().equals(rectsShown.put(rect.getKey(), rect.getValue()))) {
                    Rect shown = new Rect();
                    rect.getValue().round(shown);
                    System.out.println("[renderer] camera " + rect.getKey() + " at " + shown.toShortString());
                }
            }
        }
        if (played.get() > 0) {
            System.out.println("[player] " + played.getAndSet(0) + " bytes played");
        }
        for (Recorders.Recorder recorder : Recorders.all()) {
            synchronized (recorder.commands) {
                for (String command : recorder.commands) {
                    System.out.println("[recorder " + recorder.get("address", "") + "] " + command);
                }
                recorder.commands.clear();
            }
            if (recorder.audioBytesReceived > 0) {
                System.out.println("[recorder " + recorder.get("address", "") + "] " + recorder.audioBytesReceived + " audio bytes received");
                recorder.audioBytesReceived = 0;
            }
        }
    }

    /**
     * Whether a user can press the control; if not, says why.
     */
    private static boolean reachable(String step, View control) {
        String why = control == null || !control.isShown() ? "not shown" : !control.isEnabled() ? "not enabled" : null;
        if (why != null) {
            System.out.println("=== " + step + ": " + why);
        }
        return why == null;
    }

    /**
     * The addresses of the recorders behind the opened site or layout.
     */
    private static Set<String> addresses(Intent started) {
        String key = started.getStringExtra("SITE_INFO_SITEKEY");
        Set<String> addresses = new TreeSet<String>();
        LayoutStore.LayoutInfo layout = "LAYOUT".equals(started.getStringExtra("HOST_INFO_TYPE"))
                ? LayoutStore.getInstance().findLayout(key) : null;
        for (int index = 0; index < (layout == null ? 1 : layout.getCameraCount()); ++index) {
            SiteInfo site = DeviceStore.getInstance().findDevice(layout == null ? key : layout.getSiteKey(index));
            if (site != null) {
                addresses.add(site.getAddress());
            }
        }
        return addresses;
    }

    private static void place(String property, File target) throws Exception {
        if (System.getProperty(property) != null) {
            Files.copy(Paths.get(System.getProperty(property)), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        place("sites", DeviceStore.getFile(app));
        place("layouts", new File(app.getFilesDir(), LayoutStore.FILE_NAME));
        if (System.getProperty("recorders") != null) {
            Recorders.load(System.getProperty("recorders"));
        }
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.addAndGet(data.length));
        // The microphone gives its audio as fast as it is spoken, no faster.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInBytes * 1000L / (record.getSampleRate() * record.getChannelCount()
                            * (record.getAudioFormat() == AudioFormat.ENCODING_PCM_8BIT ? 1 : 2)));
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
        if (System.getProperty("grant") != null) {
            shadowOf(app).grantPermissions(System.getProperty("grant").split(","));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SiteListActivity home = Robolectric.buildActivity(SiteListActivity.class, launch).setup().get();
        print("home", home);
        if (System.getProperty("tap") == null) {
            return;
        }
        ListView list = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        int row = Integer.parseInt(System.getProperty("tap"));
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent started = shadowOf(home).getNextStartedActivity();
        ActivityController<WatchActivity> controller = Robolectric.buildActivity(WatchActivity.class, started).setup();
        final WatchActivity watch = controller.get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || watch.isConnectionEstablished(1), 5000);
        waitFor(() -> false, STEP_MS);
        print("watch " + started.getStringExtra("SITE_INFO_SITEKEY"), watch);
        String clicks = System.getProperty("clicks", "");
        for (String click : clicks.isEmpty() ? new String[0] : clicks.split(",")) {
            View decor = watch.getWindow().getDecorView();
            if (click.equals("back")) {
                watch.onBackPressed();
            } else if (click.equals("drop")) {
                for (String address : addresses(started)) {
                    ShadowRWatcher.dropLinks(address, 5);
                }
            } else if (click.startsWith("menu:")) {
                RoboMenu menu = new RoboMenu(watch);
                watch.onPrepareOptionsMenu(menu);
                if (menu.findItem(Integer.parseInt(click.substring(5))) == null) {
                    System.out.println("=== " + click + ": not shown");
                    continue;
                }
                shadowOf(watch).clickMenuItem(Integer.parseInt(click.substring(5)));
            } else if (click.matches("(pick|button|check):.*")) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (!reachable(click, dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView())) {
                    continue;
                }
                String value = click.substring(click.indexOf(':') + 1);
                if (click.startsWith("pick:")) {
                    shadowOf(dialog).clickOnItem(Integer.parseInt(value));
                } else if (click.startsWith("button:")) {
                    dialog.getButton(Integer.parseInt(value)).performClick();
                } else {
                    dialog.getWindow().getDecorView().findViewWithTag(
                            value.matches("\\d+") ? (Object) Integer.valueOf(value) : value).performClick();
                }
            } else if (click.equals("listen") || click.equals("talk")) {
                View button = find(decor, PtzButton.class).getChildAt(click.equals("listen") ? 0 : 1);
                if (!reachable(click, button)) {
                    continue;
                }
                button.performClick();
            } else if (click.equals("tap") || click.equals("doubletap") || click.equals("pinch")) {
                gesture(find(decor, VideoScreen.class), click.equals("tap") ? 1 : 2, click.equals("pinch"));
            } else if (click.startsWith("hold:")) {
                View button = watch.findViewById(Integer.parseInt(click.substring(5)));
                if (!reachable(click, button)) {
                    continue;
                }
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            } else {
                View button = watch.findViewById(Integer.parseInt(click));
                if (!reachable(click, button)) {
                    continue;
                }
                button.performClick();
            }
            waitFor(() -> false, STEP_MS);
            print(click, watch);
            Intent next = shadowOf(watch).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity opened = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                waitFor(() -> false, STEP_MS);
                print("opened", opened);
            }
        }
    }
}
