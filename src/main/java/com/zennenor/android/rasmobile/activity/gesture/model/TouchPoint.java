/*
 * Holds the position of one touch as a PointF; the getter returns the stored point itself.
 */
package com.zennenor.android.rasmobile.activity.gesture.model;

import android.graphics.PointF;

public class TouchPoint {
    private final PointF position;

    public TouchPoint(float x, float y) {
        position = new PointF(x, y);
    }

    public PointF getPosition() {
        return position;
    }
}
