/*
 * Wraps a String that the native core reaches by name; set() turns null into an empty string, so
 * Java writes never store null.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A mutable string that the native core reads and fills.
 */
@JNIimplement
public class RString {
    @JNIimplement
    private String _value = "";

    public void set(String value) {
        _value = value == null ? "" : value;
    }

    @Override
    public String toString() {
        return _value;
    }
}
