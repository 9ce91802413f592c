/*
 * Process-wide registry of debug hints by tag, created lazily through a holder class. show runs a
 * registered hint only the first time its tag is shown, and the shown set remembers tags for the
 * life of the process.
 */
package com.zennenor.android.rasmobile.activity.common;

import com.zennenor.android.rasmobile.activity.debug.hint.Hint;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Debug hints by tag. Showing a registered hint runs it, once per process.
 */
public class HintManager {
    private final Map<String, Hint> hints = new HashMap<String, Hint>();
    private final Set<String> shown = new HashSet<String>();

    private static final class Holder {
        private static final HintManager instance = new HintManager();
    }

    public static HintManager getInstance() {
        return Holder.instance;
    }

    public synchronized void register(String tag, Hint hint) {
        // A second register for a tag replaces the first hint but does not reset whether the tag
        // was shown.
        hints.put(tag, hint);
    }

    public void show(String tag) {
        Hint hint;
        synchronized (this) {
            hint = hints.get(tag);
            // add returns false for a tag already shown, so each hint runs at most once; an
            // unregistered tag is not marked shown and can still run once it is registered.
            if (hint == null || !shown.add(tag)) {
                return;
            }
        }
        // Runs outside the lock, so a hint may call back into this manager.
        hint.run();
    }

    public synchronized boolean isShown(String tag) {
        return shown.contains(tag);
    }
}
