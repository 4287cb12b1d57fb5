/*
 * Dialog button handler that opens the save in the slot fixed when the handler was built. It does
 * not check which button was pressed.
 */
package com.solrodex.smap;

import android.content.DialogInterface;

class LoadBookmarkConfirmListener implements DialogInterface.OnClickListener {
	final LoadBookMarkActivity activity;
	final int slotIndex;

	LoadBookmarkConfirmListener(LoadBookMarkActivity activity, int slotIndex) {
		this.activity		= activity;
		this.slotIndex	= slotIndex;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {
		activity.openSave(slotIndex);
	}
}
