package com.solrodex.sgp;

import android.content.DialogInterface;

import com.solrodex.sgp.dialog.AlertDialogs;

class RetryChoiceListener implements AlertDialogs.ButtonListener {
	final TermEntryHandler parent;
	
	RetryChoiceListener(TermEntryHandler parent) {
		this.parent = parent;
	}
	
	@Override
	public void onResult(int which) {
		// Only the first button retries, by resending the stored url and params to the stored
		// response listener. Any other button ends with onDialogResult(0).
		if (which == DialogInterface.BUTTON_POSITIVE) {
			new ApiClient(parent.session.activity).request(parent.session.responseListener, parent.session.url, parent.session.params);
		} else if (parent.session.listener != null) {
			parent.session.listener.onDialogResult(0);
		}
	}
}
