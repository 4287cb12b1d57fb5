/*
 * Handles an alert dialog's button result: only the positive button calls syncBannerData on the
 * FirstStepListener's owner, and any other button is ignored.
 */
package com.solrodex.smap.loader;

import android.content.DialogInterface;

import com.solrodex.sgp.dialog.AlertDialogs;

class FirstConfirmListener implements AlertDialogs.ButtonListener
{
	final FirstStepListener owner;

	FirstConfirmListener(FirstStepListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onResult(int which)
	{
		switch (which)
		{
			case DialogInterface.BUTTON_POSITIVE:
				this.owner.owner.syncBannerData();
				break;
			default:
				break;
		}
	}
}
