/*
 * Creates an invisible pass-through activity. If the application has a listener holder, it gets
 * this activity and its launching Intent for install logging. The activity then finishes itself
 * about 10 ms later through a posted Runnable, and any exception from finish is only printed.
 */
package com.solrodex.sgp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.log.SgpLog;

public class SgpInstallActivity extends Activity {
	static final String TAG = SgpInstallActivity.class.getSimpleName();
	
	@Override
	protected void onCreate(Bundle be) {
		super.onCreate(be);

		SgpLog.debug(TAG, "onCreate");

		SgpApplication app = (SgpApplication) getApplication();

		if (app.getListenerHolder() != null) {
			app.getListenerHolder().logInstalled(this, getIntent());
		}

		new Handler().postDelayed(new FinishRunnable(), 10);
	}
	
	class FinishRunnable implements Runnable {
		@Override
		public void run() {
			try {
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
