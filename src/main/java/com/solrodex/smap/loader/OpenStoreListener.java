/*
 * Handles the new-version dialog: whichever button is pressed, it opens the store page for this
 * app's package and then exits the app.
 */
package com.solrodex.smap.loader;

import android.content.Intent;
import android.net.Uri;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.SmapBaseActivity;

/**
 * 最新バージョンダイアログのリスナー
 */
class OpenStoreListener implements AlertDialogs.ButtonListener {
	static final String STORE_URL = "https://play.google.com/store/apps/details?id=";
	final LoadDataManager owner;
	final SmapBaseActivity activity;

	OpenStoreListener(final LoadDataManager manager, final SmapBaseActivity activity) {
		owner = manager;
		this.activity = activity;
	}
	
	@Override
	public void onResult(int value) {
		// The address is the store details URL with the package name appended as the id parameter.
		final Uri uri = Uri.parse(STORE_URL + activity.getApplication().getPackageName());
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		// FLAG_ACTIVITY_NEW_TASK starts the store in its own task, since exitApp follows right
		// after.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.exitApp();
	}
}
