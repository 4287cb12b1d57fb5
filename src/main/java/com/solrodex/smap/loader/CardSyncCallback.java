/*
 * Handles the card step's result by calling back into the LoadDataManager it holds. When no
 * download is pending, a failure skips the retry dialog and calls checkSavedData instead.
 */
package com.solrodex.smap.loader;

import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.smap.content.FaqImageTask;

/** Start-up chain step callback: success goes on with syncBannerData(), failure retries syncCardData() (ExitConfirmListener). */
class CardSyncCallback implements FaqImageTask.Callback
{
	final LoadDataManager owner;

	CardSyncCallback(LoadDataManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void onSuccess()
	{
		owner.syncBannerData();
	}

	@Override
	public void onFailure()
	{
		if (owner.downloadPending)
		{
			AlertDialogs.showDialog(owner.activity, new ExitConfirmListener(this), owner.networkErrorMessage, null, owner.retryCaptions);
		}
		else
		{
			owner.checkSavedData();
		}
	}
}
