/*
 * On the positive button of the connection retry dialog, calls decrementConnectTotal on the global
 * preferences and then fetches metadata again; other buttons do nothing.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.support.GlobalPreferences;

/**
 * 接続リトライリスナー
 */	
class SessionResetListener implements AlertDialogs.ButtonListener {
	final LoadDataManager owner;
	
	SessionResetListener(LoadDataManager manager) {
		owner = manager;
	}
	
	@Override
	public void onResult(final int value) {
		if (value == -1) {	// 肯定ボタン
			GlobalPreferences.getInstance().decrementConnectTotal();
			owner.fetchMetaData();
		}
	}
}
