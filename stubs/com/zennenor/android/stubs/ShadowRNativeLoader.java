/*
 * Stand-in for loading the maker's native core library, which cannot be had: under Robolectric
 * the redx natives are answered by the shadows in this folder instead.
 */
package com.zennenor.android.stubs;

import com.zennenor.android.redx.RNativeLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RNativeLoader.class)
public class ShadowRNativeLoader {
    @Implementation
    protected static void load() {
    }
}
