/*
 * Handles the local-data button of a save conflict dialog by calling syncBookmarks on that
 * dialog's bookmark scene.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

class LocalDataClickListener implements DialogInterface.OnClickListener {
	final SaveConflictDialog parent;
	
	LocalDataClickListener (SaveConflictDialog parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int which) {
		parent.saveData.syncBookmarks();
	}
}
