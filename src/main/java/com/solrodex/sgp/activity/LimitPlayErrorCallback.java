/*
 * Handles the button of the play-limit dialog opened by showTitle(98); the buttonId is ignored and
 * the activity's closeApp runs.
 */
package com.solrodex.sgp.activity;

import com.solrodex.sgp.dialog.AlertDialogs;

/**
 * プレイ回数制限<br>
 *
 */
class LimitPlayErrorCallback implements AlertDialogs.ButtonListener {

/**
 * アクティビティ
 */
	final SgpWebviewActivity activity;

	LimitPlayErrorCallback(SgpWebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int buttonId) {
	    activity.closeApp();
	}
}
