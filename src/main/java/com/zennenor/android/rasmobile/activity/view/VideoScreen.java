/*
 * Lays out a grid of text panes over the area the renderer draws into, and keeps the renderer told
 * which cameras the current page shows and where. showPage is the central step: it clamps the
 * page, rebuilds the pane views, sends the page's camera list, recomputes camera rectangles and
 * notifies the listener. Frame sizes are kept under a lock, and view updates that follow a
 * rendered frame are posted. Touches go first to the scale detector and, when no pinch is running,
 * to the gesture detector, which turns taps, long presses and flings into listener calls and page
 * turns.
 */
package com.zennenor.android.rasmobile.activity.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;
import com.zennenor.android.rasmobile.activity.screen.ImageSaver;
import com.zennenor.android.rasmobile.activity.screen.PageController;
import com.zennenor.android.rasmobile.activity.screen.ScaleDelegate;
import com.zennenor.android.rasmobile.data.VideoFrame;
import com.zennenor.android.rasmobile.redx.PaneState;
import com.zennenor.android.rasmobile.redx.RRendererWrapper;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RVideoDewarpInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live video: pages of panes, one camera each, drawn by the renderer of this screen. Panes
 * are the indexes into the camera list. Each pane shows its camera's name, state and last frame.
 */
public class VideoScreen extends LinearLayout {
    /**
     * The frame type updateRenderedFrame compares against to decide whether the screen is zoomed.
     */
    public static final int FRAME_TYPE_ZOOMED = 1;

    private final int rendererId;
    /**
     * Camera numbers by pane index; a pane index at or past its length has no camera.
     */
    private int[] cameras = new int[0];
    private int pageType = PageController.PageType.SINGLE;
    private int page = 0;
    private boolean zoomed = false;
    private boolean scrollLocked = false;
    private boolean keepAspectRatio = true;
    private boolean released = false;
    private String[] names = new String[0];
    private int[] cameraStatus = new int[0];
    private PaneState[] paneInfo = new PaneState[0];
    /**
     * Frame sizes keyed by the number the renderer reports, written under their own lock and
     * applied to the views through post.
     */
    private final Map<Integer, RSize> frameSizes = new HashMap<Integer, RSize>();
    private final Map<Integer, RVideoDewarpInfo> dewarpInfo = new HashMap<Integer, RVideoDewarpInfo>();
    private final Map<Integer, Integer> pageCameras = new HashMap<Integer, Integer>();
    private final List<Integer> listening = new ArrayList<Integer>();
    private final List<Integer> talking = new ArrayList<Integer>();
    private final List<TextView> paneViews = new ArrayList<TextView>();
    private PageController.Listener listener = null;
    private ScaleDelegate scaleDelegate = null;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public VideoScreen(int renderThreadCount, Context context) {
        super(context);
        setOrientation(VERTICAL);
        setId(View.generateViewId());
        // Renderer ids count from zero, so the last of renderThreadCount threads draws this
        // screen; with LayoutMetrics' count of one, that is renderer 0.
        rendererId = renderThreadCount - 1;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Accepting the down event lets the detector go on to taps, long presses and
                // flings.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap(paneAt(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // An aspect ratio toggle is reported only on the single-pane page; single taps on
                // grid pages are ignored.
                if (listener != null && pageType == PageController.PageType.SINGLE) {
                    listener.onAspectRatioToggle(pageType, paneAt(e.getX(), e.getY()));
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) {
                    listener.onLongPress(paneAt(e.getX(), e.getY()));
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are ignored while scroll lock is on, while zoomed, or when mostly
                // vertical. A leftward fling, with negative velocity, goes to the next page, and
                // showPage clamps at the first and last pages.
                if (scrollLocked || zoomed || Math.abs(velocityX) < Math.abs(velocityY)) {
                    return false;
                }
                showPage(pageType, velocityX < 0 ? page + 1 : page - 1);
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The pinch is passed as two points on a horizontal line through the focus, half
                // the current span on each side: focus (100, 50) with span 40 gives (80, 50) and
                // (120, 50).
                float span = detector.getCurrentSpan() / 2;
                TouchPoint pt1 = new TouchPoint(detector.getFocusX() - span, detector.getFocusY());
                TouchPoint pt2 = new TouchPoint(detector.getFocusX() + span, detector.getFocusY());
                return scaleDelegate != null && scaleDelegate.onScale(pt1, pt2);
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (scaleDelegate != null) {
                    scaleDelegate.onScaleFinished();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector always sees the event; the gesture detector is skipped during a pinch
        // so a two-finger move is not also read as a fling or tap.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }

    private int paneAt(float x, float y) {
        int columns = PageController.getColumns(pageType);
        // Column and row come from the touch position as a fraction of the size, capped at the
        // last so a touch on the far edge stays in the grid: on a 400-wide QUAD page, x = 399
        // gives column 1. A zero size maps to the first pane.
        int column = getWidth() > 0 ? Math.min(columns - 1, (int) (x * columns / getWidth())) : 0;
        int row = getHeight() > 0 ? Math.min(columns - 1, (int) (y * columns / getHeight())) : 0;
        // The result can lie past the camera list on a partly filled page.
        return PageController.getFirstPane(pageType, page) + row * columns + column;
    }

    public void setOnVideoScreenChangedListener(PageController.Listener listener) {
        this.listener = listener;
    }

    public void setVideoScaleDelegate(ScaleDelegate delegate) {
        scaleDelegate = delegate;
    }

    public int getRendererId() {
        return rendererId;
    }

    //region Cameras and pages
    public void setCameras(int[] cameraList) {
        // The array is cloned so later changes by the caller do not reach the screen, and the view
        // returns to page 0 of the single-pane type.
        cameras = cameraList.clone();
        showPage(PageController.PageType.SINGLE, 0);
    }

    public void setCamerasWithLayout(int[] cameraList, int layout, int initialCamera) {
        cameras = cameraList.clone();
        // The page is the one holding initialCamera's pane index under that layout; an invalid
        // layout leaves the page unchanged.
        showPage(layout, PageController.getPageForPane(layout, initialCamera));
    }

    /**
     * Shows the page, kept within the pages of that type, and tells the listener.
     */
    public void showPage(int type, int newPage) {
        if (!PageController.PageType.isValid(type)) {
            return;
        }
        pageType = type;
        // Out-of-range pages clamp: page 5 on QUAD with 6 cameras (2 pages) becomes 1, and -1
        // becomes 0.
        page = Math.max(0, Math.min(newPage, PageController.getPageCount(type, cameras.length) - 1));
        // The pane views are rebuilt, then the renderer gets the page's camera list, and only then
        // does layoutCameras place each camera of that list.
        rebuildPanes();
        RRendererWrapper.getInstance().setCameraList(rendererId, page, getCameraListInCurrentPage());
        layoutCameras();
        if (listener != null) {
            // The listener always gets false for someSectionOnly.
            listener.onPageChanged(pageType, getFirstPaneInCurrentPage(), false);
        }
    }

    public List<Integer> getAvailablePageTypes() {
        List<Integer> types = new ArrayList<Integer>();
        for (int type = PageController.PageType.SINGLE; type <= PageController.PageType.SIXTEEN; ++type) {
            if (PageController.isAvailable(type, cameras.length)) {
                types.add(type);
            }
        }
        return types;
    }

    public int getPageType() {
        return pageType;
    }

    public int getPageForPane(int type, int pane) {
        return PageController.getPageForPane(type, pane);
    }

    public int getPaneCapacityInCurrentPage() {
        return PageController.getPaneCapacity(pageType);
    }

    public int getFirstPaneInCurrentPage() {
        return PageController.getFirstPane(pageType, page);
    }

    public int getFirstCameraInCurrentPage() {
        int pane = getFirstPaneInCurrentPage();
        // An empty first pane gives 0.
        return pane < cameras.length ? cameras[pane] : 0;
    }

    /**
     * Every pane of the page, whether a camera is there or not.
     */
    public int[] getPaneListInCurrentPage() {
        int first = getFirstPaneInCurrentPage();
        int[] panes = new int[getPaneCapacityInCurrentPage()];
        for (int index = 0; index < panes.length; ++index) {
            panes[index] = first + index;
        }
        return panes;
    }

    /**
     * The cameras of the page's panes that have one.
     */
    public int[] getCameraListInCurrentPage() {
        int first = getFirstPaneInCurrentPage();
        // Panes past the end of the camera list are dropped: 6 cameras on QUAD page 1 give a list
        // of 2.
        int[] list = new int[Math.max(0, Math.min(getPaneCapacityInCurrentPage(), cameras.length - first))];
        for (int index = 0; index < list.length; ++index) {
            list[index] = cameras[first + index];
        }
        return list;
    }

    public void updatePaneCamera(int currentPage, int cameraNumber) {
        pageCameras.put(currentPage, cameraNumber);
    }
    //endregion

    //region Camera state
    public void setCameraStatus(int[] status) {
        // The array is kept as given; names, status and pane state are indexed by camera number,
        // not by pane.
        cameraStatus = status;
        refreshPanes();
    }

    public void setCameraNames(String[] cameraNames) {
        names = cameraNames;
        refreshPanes();
    }

    public void setPaneInfo(PaneState[] info) {
        paneInfo = info;
        refreshPanes();
    }

    public void setDewarpInfo(int camera, RVideoDewarpInfo info) {
        synchronized (dewarpInfo) {
            dewarpInfo.put(camera, info);
        }
    }

    public void setListenIndicator(int camera, boolean on) {
        // Integer.valueOf makes this remove(Object), which drops the camera's entry rather than
        // the element at that index; removing first keeps at most one entry per camera.
        listening.remove(Integer.valueOf(camera));
        if (on) {
            listening.add(camera);
        }
        refreshPanes();
    }

    public void setTalkIndicator(int camera, boolean on) {
        talking.remove(Integer.valueOf(camera));
        if (on) {
            talking.add(camera);
        }
        refreshPanes();
    }
    //endregion

    //region Frames
    /**
     * A frame of a camera on the current page is handed to the renderer.
     */
    public void updateFrame(VideoFrame frame) {
        // After release no frames reach the renderer.
        if (released) {
            return;
        }
        // Only cameras on the current page are drawn; a frame from any other camera is dropped.
        for (int camera : getCameraListInCurrentPage()) {
            if (camera == frame.cameraId) {
                RRendererWrapper.getInstance().draw(rendererId, camera);
                return;
            }
        }
    }

    /**
     * The renderer drew a frame; a zoomed frame of the first camera means the screen is zoomed.
     * Returns whether the zoom state changed.
     */
    public boolean updateRenderedFrame(final int pane, long timestampUs, int type, RSize wh) {
        final RSize old;
        synchronized (frameSizes) {
            // The new size is stored at once under the lock, while the views are updated later on
            // the UI thread through post.
            old = frameSizes.put(pane, wh);
        }
        boolean wasZoomed = zoomed;
        // Zoom state follows only frames whose number equals the current page's first camera.
        if (pane == getFirstCameraInCurrentPage()) {
            zoomed = type == FRAME_TYPE_ZOOMED;
        }
        post(new Runnable() {
            @Override
            public void run() {
                refreshPanes();
                // Camera rectangles depend on the frame size, so layout is redone only for a new
                // or changed size: 1920x1080 replaced by 1280x720 relays out, while the same size
                // again does not.
                if (old == null || old.getWidth() != wh.getWidth() || old.getHeight() != wh.getHeight()) {
                    layoutCameras();
                }
            }
        });
        return wasZoomed != zoomed;
    }

    public RSize getFrameSize(int camera) {
        synchronized (frameSizes) {
            return frameSizes.get(camera);
        }
    }

    public void refreshCamera(int camera) {
        // Redraws by feeding a frame through updateFrame, so the same release and current-page
        // checks apply.
        updateFrame(new VideoFrame(camera, getFrameSize(camera)));
    }

    public void captureScreen(final Activity activity, final String siteKey, final ImageSaver.Callback callback) {
        // capture reports whether it started; if it did not, the callback still gets a failure,
        // posted so it runs on the UI thread.
        boolean started = RRendererWrapper.getInstance().capture(rendererId, new RRendererWrapper.CaptureCallback() {
            @Override
            public void onCaptured(int[] pixels, int width, int height) {
                ImageSaver.save(activity, siteKey, pixels, width, height, callback);
            }
        });
        if (!started) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSaved(false, "");
                }
            });
        }
    }

    public void release() {
        // The flag is set before the renderer stops, so frames arriving meanwhile are dropped by
        // updateFrame.
        released = true;
        RRendererWrapper.getInstance().stop(rendererId);
    }
    //endregion

    //region Zoom
    public boolean isZoomed() {
        return zoomed;
    }

    /**
     * Ends a zoom through the scale delegate, which tells the device; nothing while not zoomed.
     */
    public void resetZoom() {
        if (zoomed && scaleDelegate != null) {
            // cancelScale runs first, then the zoom flag clears, then onScaleFinished closes the
            // pinch as if it had ended.
            scaleDelegate.cancelScale();
            zoomed = false;
            scaleDelegate.onScaleFinished();
        }
    }

    public void setScrollLock(boolean locked) {
        scrollLocked = locked;
    }

    public void toggleAspectRatio() {
        keepAspectRatio = !keepAspectRatio;
        layoutCameras();
    }

    public int getScreenWidth() {
        return getWidth();
    }

    public int getScreenHeight() {
        return getHeight();
    }
    //endregion

    /**
     * The video area: the full width at the video's 4:3, within the height it is given.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Height follows width at 4:3, and if that is taller than allowed the height is capped and
        // the width shrinks: 800 wide gives 600 high, but with 480 allowed it becomes 640 x 480.
        int height = width * 3 / 4;
        // An UNSPECIFIED height puts no cap on the result.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && height > MeasureSpec.getSize(heightMeasureSpec)) {
            height = MeasureSpec.getSize(heightMeasureSpec);
            width = height * 4 / 3;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Camera rectangles depend on the view size, so they are recomputed whenever it changes.
        layoutCameras();
    }

    /**
     * Tells the renderer the screen and where each camera of the page is drawn: its pane, or the
     * middle of the pane at the camera's own aspect ratio while that is kept.
     */
    private void layoutCameras() {
        // Before the first layout the size is zero and so would every pane be; onSizeChanged calls
        // back in once the size is known.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RRendererWrapper.getInstance().setScreenRect(rendererId, new RectF(0, 0, getWidth(), getHeight()));
        int columns = PageController.getColumns(pageType);
        float paneWidth = getWidth() / (float) columns;
        float paneHeight = getHeight() / (float) columns;
        int[] list = getCameraListInCurrentPage();
        for (int index = 0; index < list.length; ++index) {
            // Panes fill row by row: on a NINE page, list index 5 is column 2, row 1.
            RectF pane = new RectF(index % columns * paneWidth, index / columns * paneHeight,
                    (index % columns + 1) * paneWidth, (index / columns + 1) * paneHeight);
            RSize size = getFrameSize(list[index]);
            // Without a known frame size the source rectangle is empty and the camera gets its
            // whole pane.
            RectF source = size == null ? new RectF() : new RectF(0, 0, size.getWidth(), size.getHeight());
            if (keepAspectRatio && !source.isEmpty()) {
                // The frame is scaled to fit the pane and centered: a 640x480 frame in a 320x320
                // pane scales by 0.5 to 320x240, inset 40 at top and bottom.
                float scale = Math.min(paneWidth / source.width(), paneHeight / source.height());
                pane.inset((paneWidth - source.width() * scale) / 2, (paneHeight - source.height() * scale) / 2);
            }
            RRendererWrapper.getInstance().setCameraRect(rendererId, list[index], source, pane);
        }
    }

    private void rebuildPanes() {
        // All pane views are recreated on each page change, and their tags carry the pane index
        // that refreshPanes reads.
        removeAllViews();
        paneViews.clear();
        int columns = PageController.getColumns(pageType);
        int first = getFirstPaneInCurrentPage();
        for (int row = 0; row < columns; ++row) {
            LinearLayout rowView = new LinearLayout(getContext());
            for (int column = 0; column < columns; ++column) {
                TextView pane = new TextView(getContext());
                pane.setTextColor(Color.WHITE);
                pane.setGravity(Gravity.CENTER);
                pane.setTag(first + row * columns + column);
                paneViews.add(pane);
                rowView.addView(pane, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            // Rows and columns share the space equally by weight, matching the pane rectangles
            // that layoutCameras computes.
            addView(rowView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        refreshPanes();
    }

    /**
     * The text each pane shows: its camera's name, frame size, state and audio indicators.
     */
    public String getPaneText(int pane) {
        if (pane >= cameras.length) {
            return "";
        }
        int camera = cameras[pane];
        // Without a name the camera shows as its number plus one, so camera 0 reads 1.
        StringBuilder text = new StringBuilder(camera < names.length ? names[camera] : String.valueOf(camera + 1));
        RSize size = getFrameSize(camera);
        if (size != null) {
            text.append(' ').append(size.getWidth()).append('x').append(size.getHeight());
        }
        // Pane state is added only when it is not ACTIVE, as the lowercased enum constant name.
        if (camera < paneInfo.length && paneInfo[camera] != PaneState.ACTIVE) {
            text.append(" (").append(paneInfo[camera].name().toLowerCase()).append(')');
        }
        if (camera < cameraStatus.length && cameraStatus[camera] != 0) {
            // A nonzero status is shown in hex: 26 shows as [1a].
            text.append(" [").append(Integer.toHexString(cameraStatus[camera])).append(']');
        }
        if (listening.contains(camera)) {
            text.append(" L");
        }
        if (talking.contains(camera)) {
            text.append(" T");
        }
        return text.toString();
    }

    private void refreshPanes() {
        for (TextView pane : paneViews) {
            // Each pane reads its pane index from the tag set in rebuildPanes.
            pane.setText(getPaneText((Integer) pane.getTag()));
        }
    }
}
