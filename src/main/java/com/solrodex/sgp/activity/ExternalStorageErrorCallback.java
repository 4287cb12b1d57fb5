/*
 * Handles the button of the external-storage dialog that showTitle(97) opens: any buttonId is
 * ignored and the activity's closeApp is called.
 */
package com.solrodex.sgp.activity;

import com.solrodex.sgp.dialog.AlertDialogs;

/**<br>
 * 外部ストレージ不足
 *
 */
class ExternalStorageErrorCallback implements AlertDialogs.ButtonListener {

/**
 * アクティビティ
 */
	final SgpWebviewActivity activity;

	ExternalStorageErrorCallback(SgpWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int buttonId) {
	     activity.closeApp();
	}
}
