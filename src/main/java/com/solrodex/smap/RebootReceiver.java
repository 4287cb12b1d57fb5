package com.solrodex.smap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives com.solrodex.smap.action.REBOOT_APPLICATION (scheduled by
 * SmapBaseActivity.resaveRestartApplication just before the app exits) and starts the app again
 * from its launcher activity.
 */
public class RebootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Null when the package has no launcher activity; then nothing starts.
		if (launch != null) {
			// NEW_TASK is needed to start an activity from a receiver's context.
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(launch);
		}
	}
}
