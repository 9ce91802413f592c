/*
 * Shows a plain item list through DialogManager, replacing any dialog already showing; the
 * caller's listener gets the index of the chosen item.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class ListDialog {
    public static void show(final Activity activity, final String[] items, final DialogInterface.OnClickListener listener) {
        DialogManager.getInstance().show(new DialogManager.Factory() {
            @Override
            public Dialog createDialog() {
                return new AlertDialog.Builder(activity).setItems(items, listener).create();
            }
        });
    }
}
