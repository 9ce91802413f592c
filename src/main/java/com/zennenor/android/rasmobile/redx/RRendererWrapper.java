/*
 * Process-wide registry of native renderers indexed by id, with one optional listener per id. init
 * creates the renderers; callers then drive each one by id with camera lists, rectangles and draw
 * calls. Native callbacks come back through the inner Renderer, which records drawn cameras and
 * forwards them to whatever listener the id has at that moment. The renderers and listeners lists
 * always grow together, so an id with a renderer slot also has a listener slot, and screen capture
 * is one-shot through a stored callback.
 */
package com.zennenor.android.rasmobile.redx;

import android.graphics.RectF;

import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.renderer.RRenderer;
import com.zennenor.android.redx.renderer.RRendererListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * One native renderer per render thread, by id, each handing its callbacks to the listener set
 * for that id.
 */
public class RRendererWrapper {
    /**
     * A render result that, besides onRenderResult, also produces onCameraRefresh for the same
     * camera.
     */
    public static final int RESULT_REFRESH_CAMERA = 2;

    public interface Listener {
        void onFrameRendered(int pane, long timestampUs, int type, RSize wh);

        void onRenderResult(int result, int pane);

        void onPageCameraChanged(int currentPage, int cameraNumber);

        void onCameraRefresh(int camera);
    }

    public interface CaptureCallback {
        void onCaptured(int[] pixels, int width, int height);
    }

    /**
     * A renderer and what it has drawn.
     */
    public final class Renderer implements RRendererListener {
        private final int id;
        private final RRenderer renderer = new RRenderer();
        /**
         * Cameras with at least one frame drawn since creation or the last stop; guarded by this
         * Renderer's lock, which is separate from the wrapper's.
         */
        private final Set<Integer> rendered = new TreeSet<Integer>();
        private CaptureCallback captureCallback = null;

        private Renderer(int id) {
            this.id = id;
            // The native renderer calls back into this object from here on.
            renderer.setListener(this);
        }

        /**
         * Digital zoom and pan work on a camera once the renderer has drawn a frame of it.
         */
        public synchronized boolean supportsMotion(int camera) {
            return rendered.contains(camera);
        }

        public void destroy() {
            // The slot is cleared only if it still holds this renderer, so destroying an old
            // renderer after init has replaced it leaves the new one in place.
            synchronized (RRendererWrapper.this) {
                if (id < renderers.size() && renderers.get(id) == this) {
                    renderers.set(id, null);
                }
            }
            // The release runs outside the wrapper lock.
            renderer.release();
        }

        @Override
        public void onFrameRendered(int cameraCH, long timestampUs, int type, RSize size) {
            synchronized (this) {
                rendered.add(cameraCH);
            }
            // The listener is looked up on each callback, so setRenderListener takes effect at
            // once, and a null listener drops the callback.
            Listener listener = getListener(id);
            if (listener != null) {
                listener.onFrameRendered(cameraCH, timestampUs, type, size);
            }
        }

        @Override
        public void onRenderResult(int result, int cameraCH) {
            Listener listener = getListener(id);
            if (listener != null) {
                listener.onRenderResult(result, cameraCH);
                if (result == RESULT_REFRESH_CAMERA) {
                    listener.onCameraRefresh(cameraCH);
                }
            }
        }

        @Override
        public void onScreenCaptured(int[] pixels, int width, int height) {
            CaptureCallback callback;
            synchronized (this) {
                // Taking and clearing the callback under the lock delivers it once; a later
                // captured screen with no pending callback is dropped.
                callback = captureCallback;
                captureCallback = null;
            }
            if (callback != null) {
                callback.onCaptured(pixels, width, height);
            }
        }
    }

    private final List<Renderer> renderers = new ArrayList<Renderer>();
    private final List<Listener> listeners = new ArrayList<Listener>();

    private static final class Holder {
        /**
         * Built on the first getInstance call, when the JVM initialises Holder; class
         * initialisation creates this single instance without explicit locking.
         */
        private static final RRendererWrapper instance = new RRendererWrapper();
    }

    public static RRendererWrapper getInstance() {
        return Holder.instance;
    }

    /**
     * Makes sure renderers 0..count-1 exist; destroyed ones are made again.
     */
    public synchronized void init(int count) {
        for (int id = 0; id < count; ++id) {
            // The two lists grow in step, adding a null slot for each new id before it is filled.
            if (id == renderers.size()) {
                renderers.add(null);
                listeners.add(null);
            }
            // Existing renderers are kept; only empty slots, whether new or emptied by destroy,
            // get a fresh one.
            if (renderers.get(id) == null) {
                renderers.set(id, new Renderer(id));
            }
        }
    }

    public synchronized Renderer getRenderer(int id) {
        return id >= 0 && id < renderers.size() ? renderers.get(id) : null;
    }

    private synchronized Listener getListener(int id) {
        return id >= 0 && id < listeners.size() ? listeners.get(id) : null;
    }

    public synchronized void setRenderListener(int id, Listener listener) {
        // An id that init has not yet made is ignored, since its slot does not exist.
        if (id >= 0 && id < listeners.size()) {
            listeners.set(id, listener);
        }
    }

    /**
     * Frames that arrive from now on are captured at this size.
     */
    public synchronized void setFrameSize(int width, int height) {
        // Only renderers that exist at this moment get the size.
        for (Renderer renderer : renderers) {
            if (renderer != null) {
                renderer.renderer.setCaptureImageSize(new RSize(width, height));
            }
        }
    }

    public void setCameraList(int id, int page, int[] cameras) {
        Renderer renderer = getRenderer(id);
        if (renderer == null) {
            return;
        }
        renderer.renderer.setCameraList(cameras);
        Listener listener = getListener(id);
        // The listener hears the page's first camera; an empty list still reaches the renderer but
        // sends no notice.
        if (listener != null && cameras.length > 0) {
            listener.onPageCameraChanged(page, cameras[0]);
        }
    }

    public void setScreenRect(int id, RectF rect) {
        Renderer renderer = getRenderer(id);
        if (renderer != null) {
            renderer.renderer.setScreenRect(rect);
        }
    }

    /**
     * The part of the camera's frame to draw, and where on the screen.
     */
    public void setCameraRect(int id, int camera, RectF source, RectF target) {
        Renderer renderer = getRenderer(id);
        if (renderer != null) {
            renderer.renderer.setCameraRect(camera, source, target);
        }
    }

    public void draw(int id, int camera) {
        Renderer renderer = getRenderer(id);
        if (renderer != null) {
            renderer.renderer.draw(camera, true);
        }
    }

    /**
     * Returns false when there is no renderer; otherwise the callback gets the screen's pixels.
     */
    public boolean capture(int id, CaptureCallback callback) {
        Renderer renderer = getRenderer(id);
        if (renderer == null) {
            return false;
        }
        // The callback is stored before the native capture starts, so a capture delivered during
        // captureScreen still finds it.
        synchronized (renderer) {
            renderer.captureCallback = callback;
        }
        renderer.renderer.captureScreen();
        return true;
    }

    public void stop(int id) {
        Renderer renderer = getRenderer(id);
        if (renderer != null) {
            renderer.renderer.reset();
            synchronized (renderer) {
                // Clearing rendered makes supportsMotion false until new frames are drawn.
                renderer.rendered.clear();
            }
        }
    }
}
