/*
 * Dialog button handler that asks the MigrationManager to cancel on behalf of the given activity,
 * then closes the dialog. The button index is not read.
 */
package com.solrodex.smap.support;

import android.content.DialogInterface;

import com.solrodex.smap.SmapBaseActivity;

class CancelClickListener implements DialogInterface.OnClickListener {
    final MigrationManager manager;
    final SmapBaseActivity callback;

    CancelClickListener(MigrationManager manager, SmapBaseActivity callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.cancel(callback);
        dialog.dismiss();
    }

}
