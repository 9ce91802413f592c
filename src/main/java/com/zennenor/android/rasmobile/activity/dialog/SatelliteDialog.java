/*
 * Shows satellite view names through DialogManager. Choosing one dismisses the dialog and reports
 * its zero-based index.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Lets the user pick one of a fisheye camera's satellite views.
 */
public class SatelliteDialog {
    public interface Listener {
        void onSelected(int index);
    }

    public static void show(final Activity activity, final String[] names, final Listener listener) {
        DialogManager.getInstance().show(new DialogManager.Factory() {
            @Override
            public Dialog createDialog() {
                return new AlertDialog.Builder(activity).setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissed through the manager first, so its current reference is cleared
                        // before the listener runs.
                        DialogManager.getInstance().dismiss();
                        listener.onSelected(which);
                    }
                }).create();
            }
        });
    }
}
