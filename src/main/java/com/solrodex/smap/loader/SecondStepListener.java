/*
 * Receives a StartupImageTask result for a LoadDataManager. Success continues with
 * syncPageDataViaTask. On failure with downloadPending set, it shows a retry dialog whose positive
 * button calls syncPageData; otherwise it calls checkSavedData.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.StartupImageTask;

class SecondStepListener implements StartupImageTask.Callback
{
	final LoadDataManager owner;

	SecondStepListener(LoadDataManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess()
	{
		owner.syncPageDataViaTask();
	}

	@Override
	public void onFailure()
	{
		if (owner.downloadPending)
		{
			AlertDialogs.showDialog(owner.activity, new SecondConfirmListener(this), owner.networkErrorMessage, null, owner.retryCaptions);
		}
		else
		{
			owner.checkSavedData();
		}
	}
}
