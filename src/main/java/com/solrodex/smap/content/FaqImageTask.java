/*
 * Downloads the button image of each FAQ item on a background thread and reports success or
 * failure to a callback. processAll uses loadFields to put each item's URL, size, timestamp and
 * file name into instance fields, then calls NetworkClient.downloadFile, stopping at the first
 * failure. onPreExecute may show a progress dialog, and onPostExecute dismisses it and calls
 * onSuccess or onFailure.
 */
package com.solrodex.smap.content;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.solrodex.sgp.AppConfig;
import com.solrodex.smap.FaqItem;
import com.solrodex.smap.ui.DialogUtils;
import com.solrodex.smap.support.NetworkClient;

/**
 * Faq画像を一括ダウンロードするためのタスク。
 *
 */
public class FaqImageTask extends AsyncTask<FaqItem, Integer, Boolean> {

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

	public enum FaqImageType {

		Button,
	}

	public FaqImageTask(Context ctx, boolean showDialog, Callback listener) {

		context = ctx;
		sgpHelper = AppConfig.getInstance(context);
		callback = listener;
		this.showDialog = showDialog;
	}

	private String url;
	private long size;
	private long timestamp;
	private String fileName;

	/**
	 * Sets url to null before the switch so that an item with no image URL is skipped by
	 * processAll; FaqImageType has only Button, so each item yields at most one download.
	 */
	private void loadFields(FaqItem item, FaqImageType type) {

		url = null;
		size = 0L;
		timestamp = 0L;

		switch (type) {

			case Button:
				url = item.getImageUrl();
				size = item.getImageSize();
				timestamp = item.getImageTimestamp();
				fileName = item.getImageFileName();
				break;
		}
	}


	/**
	 * FAQデータの件数分ダウンロードを施す。
	 * 失敗した時点で中断する。
	 *
	 */
	protected Boolean processAll(FaqItem... items) {

		boolean success = true;
		NetworkClient networkClient = new NetworkClient(context);

		int total = items.length;
		for (int i = 0; i < total; i++) {

			// Checked between items only, so an item already being downloaded is not interrupted.
			if (isCancelled()) {
				break;
			}

			FaqImageType[] types = FaqImageType.values();
			for (int j = 0; j < types.length; j++) {

				loadFields(items[i], types[j]);
				if (url == null) {
					continue;
				}

				// A false result returns immediately and later items are not downloaded; with no
				// items the task reports true.
				success = networkClient.downloadFile(url, fileName, size, timestamp);
				if (!success) {
					return success;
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
	protected Boolean doInBackground(FaqItem... items) {
		return processAll(items);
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
						sgpHelper.getString("dialog_msg_faq_image"), false);
				progressDialog.show();
			}
		}
	}
}
