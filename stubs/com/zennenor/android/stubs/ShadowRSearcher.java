/*
 * Stand-in for the native playback session with a recorder (a device, which cannot be had
 * here): it answers from the recorder of Recorders, refusing an unknown address or a wrong login,
 * and plays the recording the data file names for the selected camera.
 */
package com.zennenor.android.stubs;

import com.zennenor.android.redx.RDate;
import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.RTime;
import com.zennenor.android.redx.searcher.RSearcher;
import com.zennenor.android.redx.searcher.RSearcherListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(RSearcher.class)
public class ShadowRSearcher {
    @RealObject
    private RSearcher realObject;
    private Recorders.Recorder recorder = null;
    private boolean[] cameras = new boolean[0];
    private volatile int playing = -1;

    private RSearcherListener listener() {
        return ReflectionHelpers.getField(realObject, "_listener");
    }

    public int getPlayingCamera() {
        return playing;
    }

    public Recorders.Recorder getRecorder() {
        return recorder;
    }

    @Implementation
    protected long create() { return 1; }

    @Implementation
    protected void destroy(long peer) { }

    @Implementation
    protected int nativeConnect(int connectionType, RString host, int port, RString id, RString password, boolean secured, boolean isDualStream) {
        int login = Recorders.check(host.toString(), "searchPort", port, id.toString(), password.toString());
        if (login != 0) {
            return login;
        }
        recorder = Recorders.find(host.toString());
        listener().onConnected(recorder.cameras());
        return 0;
    }

    @Implementation
    protected boolean nativeIsConnected() { return recorder != null; }

    @Implementation
    protected boolean nativeIsConnecting() { return false; }

    @Implementation
    protected int nativeCameraCount() { return recorder == null ? 0 : recorder.cameras(); }

    @Implementation
    protected void nativeDisconnect() {
        if (recorder != null) {
            recorder = null;
            playing = -1;
            listener().onDisconnected(0);
        }
    }

    @Implementation
    protected void nativeSetCameraList(boolean[] cameraList) {
        cameras = cameraList.clone();
    }

    @Implementation
    protected void nativePlay() {
        String recording = recorder == null ? "" : recorder.get("recording", "");
        if (recording.isEmpty()) {
            return;
        }
        for (int camera = 0; camera < cameras.length; ++camera) {
            if (cameras[camera]) {
                String[] parts = recording.split("[- :]");
                playing = camera;
                listener().onPlayed(camera,
                        new RDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])),
                        new RTime(Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5])));
                return;
            }
        }
    }

    @Implementation
    protected void nativeStop() {
        playing = -1;
    }
}
