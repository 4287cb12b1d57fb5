/*
 * Dialog button handler whose click does nothing and changes no state. The stored activity is
 * never read.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
	final LoadBookMarkActivity activity;

	NoOpDialogClickListener(LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
	}
}
