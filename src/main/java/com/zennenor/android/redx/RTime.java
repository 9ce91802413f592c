/*
 * Plain hour, minute and second in public fields that the native core reads and writes; values are
 * stored unchecked.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RTime {
    @JNIimplement
    public int hour;
    @JNIimplement
    public int minute;
    @JNIimplement
    public int second;

    public RTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
