/*
 * Asks whether audio uses the recorder's own channel (NVR) or the camera's, and reports the choice
 * through Callback. The dialog is created through DialogManager, so it replaces any dialog already
 * showing. Exactly one callback method runs for each answer: a button press or a cancel.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.pacom.android.apdrmobile.R;

/**
 * Asks whether audio goes through the recorder's own channel (NVR) or the camera's.
 */
public class ConfirmDialog {
    public interface Callback {
        void onNvrSelected();

        void onCameraSelected();

        void onCancelled();
    }

    public static void show(final Activity activity, final Callback callback) {
        // The factory runs inside DialogManager.show, which first dismisses the current dialog.
        DialogManager.getInstance().show(new DialogManager.Factory() {
            @Override
            public Dialog createDialog() {
                AlertDialog dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.RS_AUDIO_MODE)
                        .setPositiveButton(R.string.RS_NVR, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                callback.onNvrSelected();
                            }
                        })
                        .setNegativeButton(R.string.RS_CAMERA, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                callback.onCameraSelected();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface d) {
                                callback.onCancelled();
                            }
                        })
                        .create();
                return dialog;
            }
        });
    }
}
