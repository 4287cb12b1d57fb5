/*
 * Downloads invitation still images for a set of album data on a background thread, using
 * NetworkClient.downloadFileWithAuth, and reports success or failure to a callback. For each album
 * entry, processAll asks selectInvitations for the BeInvited list and then the Invite list. It
 * skips null or empty lists and stills that have no image URL. The first failed download stops the
 * run with false. onPreExecute may show a progress dialog; onPostExecute dismisses it and calls
 * onSuccess or onFailure.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.AlbumData;
import com.solrodex.smap.InviteStill;
import com.solrodex.smap.ui.DialogUtils;
import com.solrodex.smap.support.NetworkClient;

import java.util.List;

/**
 * 招待画像を一括ダウンロードするためのタスク。
 *
 */
public class InvitationImageTask extends AsyncTask<AlbumData, Integer, Boolean> {

	private Context context = null;
	private AppConfig sgpHelper = null;

	private boolean loading = false;
	private boolean showDialog = false;
	private Callback callback = null;

	private ProgressDialog progressDialog;

	public interface Callback {

		void onSuccess();
		void onFailure();
	}

	public enum InvitationType {

		BeInvited,
		Invite,
	}

	public InvitationImageTask(Context ctx, boolean showDialog, Callback listener) {

		context = ctx;
		sgpHelper = AppConfig.getInstance(context);
		callback = listener;
		this.showDialog = showDialog;
	}

	/**
	 * Returns the still list for the type straight from the album data; processAll treats a null
	 * result like an empty list.
	 */
	private List<InviteStill> selectInvitations(AlbumData data, InvitationType type) {

		List<InviteStill> stills = null;

		switch (type) {

			case BeInvited:
				stills = data.getBeInvitedStills();
				break;
			case Invite:
				stills = data.getInviteStills();
				break;
		}

		return stills;
	}

	/**
	 * 招待データの件数分ダウンロードを施す。
	 * 失敗した時点で中断する。
	 *
	 */
	protected Boolean processAll(AlbumData... dataList) {

		boolean success = true;
		NetworkClient networkClient = new NetworkClient(context);

		int total = dataList.length;
		for (int i = 0; i < total; i++) {

			// Checked between album entries only, so both lists of an entry already started are
			// processed.
			if (isCancelled()) {
				break;
			}

			InvitationType[] types = InvitationType.values();
			for (int j = 0; j < types.length; j++) {

				List<InviteStill> stillList = selectInvitations(dataList[i], types[j]);
				if (stillList == null || stillList.size() == 0) {
					continue;
				}

				for (InviteStill still : stillList) {

					// Null entries and stills without an image URL are skipped rather than counted
					// as failures.
					if (still == null || still.getImageUrl() == null) {
						continue;
					}

					success = networkClient.downloadFileWithAuth(still.getImageUrl(), still.getFileName(),
							still.getSize(), still.getTimestamp());
					// For example, if the second still of the Invite list fails, false returns at
					// once and no later entry is tried; with no data the result is true.
					if (!success) {
						return success;
					}
				}
			}
		}


		return success;
	}

	protected void handleResult(Boolean result) {

		super.onPostExecute(result);

		DialogUtils.dismiss(progressDialog);
		loading = false;

		if (result) {
			if (callback != null) {
				callback.onSuccess();
			}
		} else {
			if (callback != null) {
				callback.onFailure();
			}
		}
	}

	@Override
	protected Boolean doInBackground(AlbumData... dataList) {
		return processAll(dataList);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {

		super.onPreExecute();

		loading = true;

		if (progressDialog == null && context != null) {
			if (showDialog) {
				progressDialog = DialogUtils.createProgressDialog(context, null,
						sgpHelper.getString("dialog_msg_invitation_image"), false);
				progressDialog.show();
			}
		}
	}
}
