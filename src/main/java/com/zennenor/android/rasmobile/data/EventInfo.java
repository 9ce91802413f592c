/*
 * Holds one event's fields as final values, turning the event type into a plain string.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.RDateTime;
import com.zennenor.android.redx.RSize;
import com.zennenor.android.redx.RString;

/**
 * One event a device reported on a camera, by the camera's token.
 */
public class EventInfo {
    public final int camera;
    public final String eventType;
    public final RDateTime dateTime;
    public final long duration;
    public final RSize resolution;
    public final RSize streamingSize;

    public EventInfo(int camera, RString eventType, RDateTime dateTime, long duration, RSize resolution, RSize streamingSize) {
        this.camera = camera;
        // A null type becomes an empty string, so eventType is never null.
        this.eventType = eventType == null ? "" : eventType.toString();
        this.dateTime = dateTime;
        this.duration = duration;
        this.resolution = resolution;
        this.streamingSize = streamingSize;
    }
}
