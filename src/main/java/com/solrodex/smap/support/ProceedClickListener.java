/*
 * Dialog button handler that continues the MigrationManager flow for the stored activity and then
 * dismisses the dialog. The button index is unused.
 */
package com.solrodex.smap.support;

import android.content.DialogInterface;

import com.solrodex.smap.SmapBaseActivity;

class ProceedClickListener implements DialogInterface.OnClickListener {
    final MigrationManager manager;
    final SmapBaseActivity callback;

    ProceedClickListener(MigrationManager manager, SmapBaseActivity callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 次の処理へ
        manager.proceed(callback);
        dialog.dismiss();
    }

}
