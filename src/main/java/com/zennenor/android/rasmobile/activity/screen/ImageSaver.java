/*
 * Saves captured ARGB pixels as a PNG in the app's pictures directory on external storage. The
 * name is the site key, with unsafe characters replaced, followed by a millisecond timestamp. All
 * the work runs on a new named thread. The callback is posted to the main looper with success and
 * either the file path or the exception message.
 */
package com.zennenor.android.rasmobile.activity.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a captured screen as a PNG named after the site and the time, in the app's pictures
 * directory, on a thread of its own; the callback gets the path, or the reason, on the UI thread.
 */
public class ImageSaver {
    public interface Callback {
        void onSaved(boolean success, String result);
    }

    public static void save(final Context context, final String siteKey, final int[] pixels, final int width,
                            final int height, final Callback callback) {
        // Bound to the main looper, so the callback runs on the UI thread whichever thread called
        // save.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String result;
                try {
                    // Rejects a missing image or a pixel array shorter than width times height
                    // before any file is made.
                    if (pixels == null || width <= 0 || height <= 0 || pixels.length < width * height) {
                        throw new IllegalArgumentException("no image");
                    }
                    // Null when external storage is not available; the directory is created when
                    // it does not exist.
                    File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    if (dir == null || (!dir.isDirectory() && !dir.mkdirs())) {
                        throw new IllegalStateException("no storage");
                    }
                    // Every character outside letters, digits, dot, underscore and hyphen becomes
                    // an underscore, so Lobby #2 becomes Lobby__2.
                    String name = siteKey.replaceAll("[^A-Za-z0-9._-]", "_") + "_"
                            + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".png";
                    File file = new File(dir, name);
                    Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
                    try (OutputStream out = new FileOutputStream(file)) {
                        // success reflects what compress returned; the stream is closed either
                        // way.
                        success = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    // The path is reported even when compress returned false, with success left
                    // false.
                    result = file.getAbsolutePath();
                } catch (Exception e) {
                    // Any failure in these steps reaches the callback as its message, which may be
                    // null.
                    result = e.getMessage();
                }
                final boolean saved = success;
                final String message = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSaved(saved, message);
                    }
                });
            }
        }, "ImageSaver").start();
    }
}
