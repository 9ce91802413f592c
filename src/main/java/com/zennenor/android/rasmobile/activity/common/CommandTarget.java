/*
 * Receives a control view's command by view id, with an optional bundle of extra details.
 */
package com.zennenor.android.rasmobile.activity.common;

import android.os.Bundle;

/**
 * Receives the commands of control views, by the view id of the control.
 */
public interface CommandTarget {
    void onCommand(int viewId, Bundle extraInfo);
}
