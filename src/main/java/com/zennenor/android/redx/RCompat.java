/*
 * Holds one static Delegate that setEventCompatDelegate replaces, and passing null clears it. The
 * constructor is private because only static members are used.
 */
package com.zennenor.android.redx;

/**
 * Maps push event codes that this side does not know through a delegate set by the core.
 */
public final class RCompat {
    public interface Delegate {
        int getEventFromUnknownPushEvent(int unknownEvent);
    }

    private static Delegate eventCompatDelegate = null;

    private RCompat() {
    }

    public static void setEventCompatDelegate(Delegate delegate) {
        eventCompatDelegate = delegate;
    }
}
