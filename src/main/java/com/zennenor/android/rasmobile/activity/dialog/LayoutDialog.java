/*
 * Splits camera names into pages of paneCount and shows one row per page, labelled by its first
 * and last camera. The page holding firstPane is marked with an asterisk. Choosing a row dismisses
 * the dialog through DialogManager and reports the zero-based page with paneCount; cancelling
 * calls onCancel.
 */
package com.zennenor.android.rasmobile.activity.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.pacom.android.apdrmobile.R;

/**
 * Lists the pages of paneCount cameras each, by the names of their first and last camera, and
 * marks the page of firstPane.
 */
public class LayoutDialog {
    public interface Listener {
        void onCancel();

        void onPageSelected(int page, int paneCount);
    }

    public static void show(final Activity activity, int firstPane, final int paneCount, String[] names, final Listener listener) {
        // Rounds up, for example 10 names at 4 per page gives 3 pages.
        int pages = (names.length + paneCount - 1) / paneCount;
        final String[] items = new String[pages];
        for (int page = 0; page < pages; ++page) {
            int first = page * paneCount;
            // The last page is clipped to the list, so with 10 names and 4 per page, page 2 covers
            // names 8 and 9.
            int last = Math.min(first + paneCount, names.length) - 1;
            // A one-camera page shows a single name; for example, firstPane 5 marks page 1, which
            // covers names 4 to 7.
            items[page] = (first == last ? names[first] : names[first] + " - " + names[last])
                    + (firstPane >= first && firstPane <= last ? " *" : "");
        }
        DialogManager.getInstance().show(new DialogManager.Factory() {
            @Override
            public Dialog createDialog() {
                return new AlertDialog.Builder(activity)
                        .setTitle(R.string.RS_PAGE)
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing through the manager also clears its current dialog,
                                // not only the one on screen.
                                DialogManager.getInstance().dismiss();
                                listener.onPageSelected(which, paneCount);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                listener.onCancel();
                            }
                        })
                        .create();
            }
        });
    }
}
