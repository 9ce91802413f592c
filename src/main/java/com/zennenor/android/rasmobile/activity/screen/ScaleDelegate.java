/*
 * Abstract callbacks a video screen drives during a pinch: onScale with two points at each step,
 * onScaleFinished at the end, and cancelScale to abandon it.
 */
package com.zennenor.android.rasmobile.activity.screen;

import com.zennenor.android.rasmobile.activity.gesture.model.TouchPoint;

/**
 * Carries out the pinch zoom that a video screen sees.
 */
public abstract class ScaleDelegate {
    public abstract boolean onScale(TouchPoint pt1, TouchPoint pt2);

    public abstract boolean onScaleFinished();

    public abstract boolean cancelScale();
}
