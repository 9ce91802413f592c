/*
 * Converts between single hex digits and bytes.
 */
package com.zennenor.android.redx.util;

public final class HexUtils {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtils() {
    }

    /**
     * The value of one hex digit, either case; any other character gives 0.
     */
    public static int hexDigitValue(char c) {
        int value = Character.digit(c, 16);
        return value < 0 ? 0 : value;
    }

    /**
     * Two upper-case hex digits, e.g. -85 gives "AB".
     */
    public static String toHex(byte b) {
        // Masking after the shift drops the sign extension: -85 >> 4 is -6, and -6 & 0xF is 10,
        // which gives 'A'.
        return new String(new char[]{DIGITS[(b >> 4) & 0xF], DIGITS[b & 0xF]});
    }
}
