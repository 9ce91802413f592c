/*
 * A single callback that receives an int result together with an array of RString values.
 */
package com.zennenor.android.redx.nsok;

import com.zennenor.android.redx.RString;
import com.zennenor.android.redx.annotation.JNIimplement;

@JNIimplement
public interface NSOKAuthListener {
    @JNIimplement
    void onResult(int result, RString strings[]);
}
