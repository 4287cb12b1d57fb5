/*
 * Download callback that shows an alert when its second argument is null and otherwise opens the
 * DebugTool scenario play panel with the third.
 */
package com.solrodex.smap.support;

import android.annotation.SuppressLint;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.ScenarioDownloader.ScenarioListener;

class PurchaseCheckCallback implements ScenarioListener {
	final DebugTool owner;

	PurchaseCheckCallback( DebugTool dtool ) {
		owner = dtool;
	}

	@SuppressLint("ShowToast")
	public void onScenarioResult(int retryCount, String error, String source) {
		if (error == null) {
			AlertDialogs.showDialog(owner.baseActivity, "購入登録の確認をしてください");
			return;
		}
		owner.showScenarioPlayPanel(source);
	}
}
