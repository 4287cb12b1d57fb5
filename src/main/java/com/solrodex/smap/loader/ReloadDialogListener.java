/*
 * Retry dialog handler for a failed DataCheckTask load: the positive button restarts the sequence
 * with fetchMetaData, and other buttons do nothing.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;

/**
 * 非同期通信エラーダイアログ
 */
class ReloadDialogListener implements AlertDialogs.ButtonListener {
	final DataLoadListener parent;
	
	ReloadDialogListener(final DataLoadListener listener) {
		parent = listener;
	}
	
	@Override
	public void onResult(final int value) {
		if (value == -1) {	// 肯定ボタン
			parent.owner.fetchMetaData();
		}
	}
}
