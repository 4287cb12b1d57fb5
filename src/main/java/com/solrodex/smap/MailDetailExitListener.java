/*
 * Confirmation handler for deleting a mail. On the positive button it marks the activity's mail
 * item as deleted in the database and closes the detail screen; other buttons do nothing.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.loader.SmapDatabase;

class MailDetailExitListener implements AlertDialogs.ButtonListener {

    final MailDetailActivity activity;

    MailDetailExitListener(MailDetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onResult(int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            SmapDatabase.getInstance().markMailDeleted(activity.mailItem);
            activity.finish();
        }
    }
}
