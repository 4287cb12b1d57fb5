/*
 * Callback for the invitation image task. Success advances to syncAssets. Failure shows a retry
 * dialog while a download is pending, and otherwise falls back to checkSavedData.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.InvitationImageTask;

class UpdateStateListener implements InvitationImageTask.Callback {
	final LoadDataManager owner;
	
	UpdateStateListener(LoadDataManager manager) {
		owner = manager;
	}

	@Override
	public void onSuccess() {
		owner.syncAssets();
	}

	@Override
	public void onFailure() {
		if (owner.downloadPending) {
			AlertDialogs.showDialog(owner.activity, new UpdateDialogListener(this), owner.networkErrorMessage, null, owner.retryCaptions);
		} else {
			owner.checkSavedData();
		}
	}
}
