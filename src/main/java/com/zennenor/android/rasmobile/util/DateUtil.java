/*
 * Tells whether a calendar day has fully passed.
 */
package com.zennenor.android.rasmobile.util;

import java.util.Calendar;

public class DateUtil {
    /**
     * True when today is after the given day (month 1..12).
     */
    public static boolean isAfter(int month, int day, int year) {
        Calendar date = Calendar.getInstance();
        date.clear();
        // Calendar months are zero-based, hence month - 1; with 23:59:59, the given day itself
        // never counts as past.
        date.set(year, month - 1, day, 23, 59, 59);
        return Calendar.getInstance().after(date);
    }
}
