/*
 * Handles the data-wipe confirmation. On the positive button it calls SgpUtility.deleteData with
 * true and then with false, and then exits the app.
 */
package com.solrodex.sgp;

import android.content.DialogInterface;

import com.solrodex.sgp.dialog.AlertDialogs;

class DeleteDialogListener implements AlertDialogs.ButtonListener {

    /** 親アクティビティ */
    private final BaseActivity activity;

    /**
     * Constructor.
     * 
     * @param parent 親アクティビティ
     */
    DeleteDialogListener(BaseActivity parent) {
        activity = parent;
    }

    @Override
    public void onResult(int _index) {
        if (_index == DialogInterface.BUTTON_POSITIVE) {
            try {
                SgpUtility.deleteData(activity.mActivity, null, true);
                SgpUtility.deleteData(activity.mActivity, null, false);
                // The exit runs only after both deletions return. An exception from either one
                // skips the exit and is only printed.
                activity.exitApp();
            } catch (Exception _ex) {
                _ex.printStackTrace();
            }
        }
    }

}
