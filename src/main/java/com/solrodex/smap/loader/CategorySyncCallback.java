package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.ImageVerifyTask;

/** Start-up chain step callback: success goes on with syncRewardData(), failure retries syncCategoryData() (while downloadPending). */
class CategorySyncCallback implements ImageVerifyTask.ResultListener, AlertDialogs.ButtonListener
{
	final LoadDataManager owner;

	CategorySyncCallback(LoadDataManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess()
	{
		owner.syncRewardData();
	}

	@Override
	public void onFailure()
	{
		// While a download is still pending a network error asks to retry; otherwise start-up goes
		// on from the saved data.
		if (owner.downloadPending)
		{
			AlertDialogs.showDialog(owner.activity, this, owner.networkErrorMessage, null, owner.retryCaptions);
		}
		else
		{
			owner.checkSavedData();
		}
	}

	/** Retry dialog: only the positive button runs the step again. */
	@Override
	public void onResult(int which)
	{
		// Any other button stops the chain here; checkSavedData is not called.
		if (which == android.content.DialogInterface.BUTTON_POSITIVE)
		{
			owner.syncCategoryData();
		}
	}
}
