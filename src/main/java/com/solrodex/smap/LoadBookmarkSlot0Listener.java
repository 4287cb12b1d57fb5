/*
 * Tap handler for bookmark slot 0. An empty slot ignores the tap, and when a story is resumable
 * the user confirms before the save opens.
 */
package com.solrodex.smap;

import android.view.View;

class LoadBookmarkSlot0Listener implements View.OnClickListener {
	final LoadBookMarkActivity activity;

	LoadBookmarkSlot0Listener(LoadBookMarkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		if (activity.slotUsed[0]) {
			if (activity.isStoryResumable()) {
				activity.openConfirmDialog(0);
			} else {
				activity.openSave(0);
			}
		}
	}
}
