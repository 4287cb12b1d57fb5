/*
 * Retry dialog handler for a failed image download: the positive button runs syncAssets again, and
 * other buttons leave the flow stopped.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;

class ReadDialogListener implements AlertDialogs.ButtonListener {
	final ReadStateListener parent;
	
	ReadDialogListener(final ReadStateListener listener) {
		parent = listener;
	}
	
	@Override
	public void onResult(final int value) {
		if (value == -1) {	// 肯定ボタン
			parent.owner.syncAssets();
		}
	}
}
