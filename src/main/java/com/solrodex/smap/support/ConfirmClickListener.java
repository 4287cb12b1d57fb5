/*
 * Dialog button handler that calls MigrationManager.proceed for the stored activity and then
 * dismisses the dialog. The clicked button index is ignored.
 */
package com.solrodex.smap.support;

import android.content.DialogInterface;

import com.solrodex.smap.SmapBaseActivity;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MigrationManager manager;
    final SmapBaseActivity callback;

    ConfirmClickListener(MigrationManager manager, SmapBaseActivity callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.proceed(callback);
        dialog.dismiss();
    }

}
