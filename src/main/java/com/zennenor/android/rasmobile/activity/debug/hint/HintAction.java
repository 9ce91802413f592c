/*
 * Acts on the phrase a hint was made with, which may be null.
 */
package com.zennenor.android.rasmobile.activity.debug.hint;

/**
 * What a hint does with the phrase that shows it.
 */
public interface HintAction {
    void onHint(String phrase);
}
