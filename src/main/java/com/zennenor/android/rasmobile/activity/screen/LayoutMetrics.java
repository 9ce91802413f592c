/*
 * Gives one shared instance that reports how many renderers draw the video screen, which is always
 * one whatever the context.
 */
package com.zennenor.android.rasmobile.activity.screen;

import android.content.Context;

/**
 * How many render threads, each with a renderer of its own, draw the video screen.
 */
public class LayoutMetrics {
    /**
     * The holder class creates the instance on first use of getInstance, and class loading makes
     * that creation happen once.
     */
    private static final class Holder {
        private static final LayoutMetrics instance = new LayoutMetrics();
    }

    public static LayoutMetrics getInstance() {
        return Holder.instance;
    }

    /**
     * One renderer draws all the panes of a page.
     */
    public int getRendererCount(Context context) {
        return 1;
    }
}
