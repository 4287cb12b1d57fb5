/*
 * Receives a FaqLoader result for a LoadDataManager. Success continues with syncPageData. On
 * failure with downloadPending set, it shows a retry dialog whose positive button calls
 * syncBannerData; otherwise it calls checkSavedData.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.FaqLoader;

class FirstStepListener implements FaqLoader.Callback
{
	final LoadDataManager owner;

	FirstStepListener(LoadDataManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess()
	{
		owner.syncPageData();
	}

	@Override
	public void onFailure(int reason)
	{
		if (owner.downloadPending)
		{
			AlertDialogs.showDialog(owner.activity, new FirstConfirmListener(this), owner.networkErrorMessage, null, owner.retryCaptions);
		}
		else
		{
			owner.checkSavedData();
		}
	}
}
