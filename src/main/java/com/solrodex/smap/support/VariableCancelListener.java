/*
 * Cancels the parameter dialog and puts the owning spinner back on its first item.
 */
package com.solrodex.smap.support;

import android.content.DialogInterface;

class VariableCancelListener implements DialogInterface.OnClickListener {

    final SpinnerItemListener parent;

    VariableCancelListener(SpinnerItemListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // spinnerをinitに戻す
        dialog.dismiss();
        // SpinnerItemListener ignores position 0, so this reset does not reopen the dialog.
        parent.spinner.setSelection(0);
    }
}
