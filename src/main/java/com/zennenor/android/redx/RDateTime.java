/*
 * Pairs an RDate and an RTime for the native core.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RDateTime {
    @JNIimplement
    public RDate date;
    @JNIimplement
    public RTime time;

    public RDateTime(RDate date, RTime time) {
        this.date = date;
        this.time = time;
    }

    @Override
    public String toString() {
        // Each field is zero-padded, so year 7 prints as 0007 and minute 5 as 05; a null date or
        // time throws NullPointerException.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", date.year, date.month, date.day,
                time.hour, time.minute, time.second);
    }
}
