/*
 * Closes the app through the page activity whichever button of the unpack error dialog is pressed.
 */
package com.solrodex.smap;

import com.solrodex.sgp.dialog.AlertDialogs;

class UnpackErrorDialogListener implements AlertDialogs.ButtonListener {

    final UnpackTarCallback parent;

    UnpackErrorDialogListener(UnpackTarCallback parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onResult(int which) {
        parent.activity.exitApp();
    }
}
