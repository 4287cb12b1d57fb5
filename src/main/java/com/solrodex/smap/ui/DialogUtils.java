package com.solrodex.smap.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialogs of the content loaders and downloaders. The callers show the dialog
 * themselves; the dismiss methods accept null (no dialog when showDialog was false).
 * The code's ProgressDialogs (ScenarioDownloader) is this class.
 */
public class DialogUtils {

	/** spinner */
	public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// With false, the back key does not close the dialog while the task runs.
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean cancelable) {
		// Returns the dialog unshown, like createProgressDialog; the caller still calls show().
		return createProgressDialog(context, title, message, cancelable);
	}

	/** horizontal bar (the downloaders call setMax / setProgress) */
	public static ProgressDialog createDownloadProgressDialog(Context context, String title, String message, boolean cancelable) {
		ProgressDialog dialog = createProgressDialog(context, title, message, cancelable);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		return dialog;
	}

	public static void dismiss(ProgressDialog dialog) {
		// A dialog never shown or already dismissed passes quietly, as does null.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Same as dismiss under other names.
	 */
	public static void dismissDialog(ProgressDialog dialog) { dismiss(dialog); }
	public static void dismissProgress(ProgressDialog dialog) { dismiss(dialog); }
	public static void dismissProgressDialog(ProgressDialog dialog) { dismiss(dialog); }
}
