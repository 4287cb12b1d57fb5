/*
 * Retry dialog handler for a failed invitation image task: the positive button runs syncSettings
 * again, and other buttons do nothing.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;

/**
 * 非同期通信エラーダイアログ
 */
class UpdateDialogListener implements AlertDialogs.ButtonListener {
	final UpdateStateListener parent;
	
	UpdateDialogListener(final UpdateStateListener listener) {
		parent = listener;
	}
	
	@Override
	public void onResult(int value) {
		if (value == -1) {	// 肯定ボタン
			parent.owner.syncSettings();
		}
	}
}
