/*
 * The index is the constant's ordinal, so DEFAULT is 0 and WESTERN is 1; reordering or inserting
 * constants changes what the native core receives.
 */
package com.zennenor.android.redx;

/**
 * The character sets the native core decodes device strings with, by their native index.
 */
public enum RCharSet {
    DEFAULT, WESTERN, KOREAN, JAPANESE, CHINESE_SIMPLIFIED, CHINESE_TRADITIONAL, CYRILLIC, GREEK,
    TURKISH, HEBREW, ARABIC, BALTIC, CENTRAL_EUROPEAN, THAI, VIETNAMESE;

    public int toIndex() {
        return ordinal();
    }
}
