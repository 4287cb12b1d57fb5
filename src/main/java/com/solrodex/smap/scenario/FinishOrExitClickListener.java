/*
 * Dialog button handler that finishes the start activity once its prologue has been read, and
 * otherwise calls its exitApp method instead.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

class FinishOrExitClickListener implements DialogInterface.OnClickListener {
	final StartActivity activity;
	
	FinishOrExitClickListener(StartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int id) {
		if (activity.isReadPrologue()) {
			//プロローグ読了
			activity.finish();
		} else {
			activity.exitApp();
		}
		
	}
}
