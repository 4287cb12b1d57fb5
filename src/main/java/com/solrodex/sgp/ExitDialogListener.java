/*
 * Listener for the exit confirmation: the positive button calls the parent's exitApp, which ends
 * the process, and any other index does nothing.
 */
package com.solrodex.sgp;

import android.content.DialogInterface;

import com.solrodex.sgp.dialog.AlertDialogs;

class ExitDialogListener implements AlertDialogs.ButtonListener {

    /** 親アクティビティ */
    private final BaseActivity activity;

    /**
     * Constructor.
     * 
     * @param parent 親アクティビティ
     */
    ExitDialogListener(BaseActivity parent) {
        activity = parent;
    }

    @Override
    public void onResult(int _index) {
        if (_index == DialogInterface.BUTTON_POSITIVE) {
            activity.exitApp();
        }
    }

}
