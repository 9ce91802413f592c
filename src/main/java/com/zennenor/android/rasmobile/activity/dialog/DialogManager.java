/*
 * Process-wide holder for the one dialog on screen. show dismisses the current dialog before
 * creating and showing a new one through a factory. Every method holds the lock, so show and
 * dismiss do not interleave.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Dialog;

/**
 * Shows one dialog at a time: a new one replaces the one showing.
 */
public class DialogManager {
    public interface Factory {
        Dialog createDialog();
    }

    private Dialog current = null;

    private static final class Holder {
        private static final DialogManager instance = new DialogManager();
    }

    public static DialogManager getInstance() {
        return Holder.instance;
    }

    public synchronized Dialog show(Factory factory) {
        // Closes the previous dialog first, so at most one managed dialog is ever showing.
        dismiss();
        // The factory must return a dialog, because it is shown at once.
        current = factory.createDialog();
        current.show();
        return current;
    }

    public synchronized Dialog getCurrent() {
        return current;
    }

    public synchronized void dismiss() {
        if (current != null) {
            // A dialog already closed by the user is not dismissed again, but the reference is
            // still cleared.
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}
