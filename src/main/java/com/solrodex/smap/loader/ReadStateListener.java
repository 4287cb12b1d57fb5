/*
 * Callback for the image download step. Success moves on to checkVersionAndSync. Failure offers a
 * retry dialog while a download is pending, and otherwise falls back to checkSavedData.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.ImageDownloadTask;

/**
 * インポートリスナー
 */
class ReadStateListener implements ImageDownloadTask.CompletionListener {
	final LoadDataManager owner;
	
	ReadStateListener(LoadDataManager manager) {
		owner = manager;
	}

	@Override
	public void onSuccess() {
		owner.checkVersionAndSync();
	}

	@Override
	public void onFailure() {
		if (owner.downloadPending) {
			AlertDialogs.showDialog(owner.activity, new ReadDialogListener(this), owner.networkErrorMessage, null, owner.retryCaptions);
		} else {
			owner.checkSavedData();
		}
	}
}
