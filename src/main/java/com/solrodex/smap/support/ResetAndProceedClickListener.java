/*
 * Dialog button handler that deletes the failed migration info before calling proceed. This order
 * means the next step runs without that info. The dialog is dismissed last.
 */
package com.solrodex.smap.support;

import android.content.DialogInterface;

import com.solrodex.smap.SmapBaseActivity;

class ResetAndProceedClickListener implements DialogInterface.OnClickListener {
    final MigrationManager manager;
    final SmapBaseActivity callback;

    ResetAndProceedClickListener(MigrationManager manager, SmapBaseActivity callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // 引き継ぎ用情報を削除してから次の処理へ
        manager.deleteFailedMigrationInfo();
        manager.proceed(callback);
        dialog.dismiss();
    }

}
