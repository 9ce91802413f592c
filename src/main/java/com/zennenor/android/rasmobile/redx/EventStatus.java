/*
 * The event state of one token; only ACTIVE sets the tracker's event status bit.
 */
package com.zennenor.android.rasmobile.redx;

public enum EventStatus {
    NONE, ACTIVE, CHECKED
}
