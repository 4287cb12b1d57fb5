/*
 * Callback for the startup guide download. Success advances the manager to syncSettings. Failure
 * shows a retry dialog while a download is pending, and otherwise falls back to checkSavedData.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.StartupGuideDownloader;

/**
 * ダウンロードリスナー
 */
class DownloadStateListener implements StartupGuideDownloader.Callback {
	final LoadDataManager owner;
	
	DownloadStateListener(LoadDataManager manager) {
		owner = manager;
	}

	@Override
	public void onSuccess() {
		owner.syncSettings();
	}

	@Override
	public void onFailure(final int code) {
		if (owner.downloadPending) {
			AlertDialogs.showDialog(owner.activity, new DownloadDialogListener(this), owner.networkErrorMessage, null, owner.retryCaptions);
		} else {
			owner.checkSavedData();
		}
	}
}
