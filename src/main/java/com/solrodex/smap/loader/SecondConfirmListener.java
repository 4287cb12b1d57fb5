/*
 * Handles an alert dialog's button result: only the positive button calls syncPageData on the
 * SecondStepListener's owner, and any other button is ignored.
 */
package com.solrodex.smap.loader;

import android.content.DialogInterface;

import com.solrodex.sgp.dialog.AlertDialogs;

class SecondConfirmListener implements AlertDialogs.ButtonListener
{
	final SecondStepListener owner;

	SecondConfirmListener(SecondStepListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResult(int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				this.owner.owner.syncPageData();
				break;
			default:
				break;
		}
	}
}
