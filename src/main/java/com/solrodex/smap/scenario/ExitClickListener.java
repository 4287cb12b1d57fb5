/*
 * Dialog button handler that finishes the given start activity on click, ignoring which dialog or
 * button fired.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
	final StartActivity activity;
	
	ExitClickListener (StartActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int id) {
		activity.finish();
	}
}
