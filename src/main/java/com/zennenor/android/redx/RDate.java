/*
 * Plain year, month and day in public fields that the native core reads and writes by name; no
 * range is checked.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public class RDate {
    @JNIimplement
    public int year;
    @JNIimplement
    public int month;
    @JNIimplement
    public int day;

    public RDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }
}
