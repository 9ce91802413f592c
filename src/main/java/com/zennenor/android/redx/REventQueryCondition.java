/*
 * All fields start null; the caller fills in the time span, camera flags and event type codes
 * before the native core reads them.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * What an event search asks for: a time span, the cameras and the event types.
 */
@JNIimplement
public class REventQueryCondition {
    @JNIimplement
    public RDateTime from;
    @JNIimplement
    public RDateTime to;
    @JNIimplement
    public boolean[] cameras;
    @JNIimplement
    public int[] eventTypes;
}
