/*
 * Handles the retry dialog for a failed startup guide download: the positive button retries
 * through syncPageDataViaTask, and any other button does nothing.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;

/**
 * ダウンロードダイアログのリスナー
 */
class DownloadDialogListener implements AlertDialogs.ButtonListener {
	final DownloadStateListener parent;
	
	DownloadDialogListener(final DownloadStateListener listener) {
		parent = listener;
	}
	
	@Override
	public void onResult(final int value) {
		if (value == -1) {	// 肯定ボタン
			parent.owner.syncPageDataViaTask();
		}
	}
}
