/*
 * Handles an alert dialog's button result: only the positive button calls syncCardData on the
 * CardSyncCallback's owner, and any other button is ignored.
 */
package com.solrodex.smap.loader;

import android.content.DialogInterface;

import com.solrodex.sgp.dialog.AlertDialogs;

class ExitConfirmListener implements AlertDialogs.ButtonListener
{
	final CardSyncCallback owner;

	ExitConfirmListener(CardSyncCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResult(int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				this.owner.owner.syncCardData();
				break;
			default:
				break;
		}
	}
}
