/*
 * Adapts a negative-button click to ButtonListener, forwarding the DialogInterface button code and
 * doing nothing when no listener was given.
 */
package com.solrodex.sgp.dialog;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {
	final AlertDialogs.ButtonListener listener;
	
	NegativeClickListener(AlertDialogs.ButtonListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (listener != null) {
			listener.onResult(which);
		}
	}
}
