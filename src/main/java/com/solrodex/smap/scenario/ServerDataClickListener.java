/*
 * Handles the server-data button of a save conflict dialog by calling restoreBookmarks on that
 * dialog's bookmark scene.
 */
package com.solrodex.smap.scenario;

import android.content.DialogInterface;

class ServerDataClickListener implements DialogInterface.OnClickListener {
	final SaveConflictDialog parent;
	
	ServerDataClickListener (SaveConflictDialog parent) {
		this.parent = parent;
	}
	
	@Override
	public void onClick (DialogInterface dialog, int which) {
		parent.saveData.restoreBookmarks();
	}
}
