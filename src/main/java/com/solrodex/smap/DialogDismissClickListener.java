/*
 * Dismisses the dialog on any button press; the button index passed to onClick is ignored, so
 * every button acts the same.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

/**
 * ダイアログを閉じるリスナ
 */
class DialogDismissClickListener implements DialogInterface.OnClickListener {
    private final SmapBaseActivity owner;

    DialogDismissClickListener(SmapBaseActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        dialog.dismiss();
    }
}
