/*
 * Stores each received broadcast Intent on the application object as pending and logs it as
 * INSTALL_REFERRER; the cast requires the app's Application class to be SgpApplication.
 */
package com.solrodex.sgp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;

public class SgpInstallReceiver extends BroadcastReceiver {
	static final String TAG = SgpInstallReceiver.class.getSimpleName();

    @Override
	public void onReceive(Context context, Intent intent) {
		SgpApplication app = (SgpApplication)context.getApplicationContext();
		app.setPendingIntent(intent);
		SgpLog.debug(TAG, "Received INSTALL_REFERRER");
	}
}
