/*
 * Static helpers that build and show AlertDialogs that are not cancelable, and that report button
 * presses through ButtonListener. Every overload ends in createAndShowDialog, which sets an
 * optional title, custom view and message. It maps up to three button labels to the positive,
 * negative and neutral buttons and forwards clicks through the click-listener classes. Overloads
 * without labels supply OK, the confirm variants supply OK and Cancel, and showImageDialog swaps
 * in an image layout when a bitmap is given.
 */
package com.solrodex.sgp.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.sgp.log.SgpLog;

/**
 *	通常のダイアログ生成を拡張するユーティリティクラス
 */
public class AlertDialogs {
	static final String TAG = AlertDialogs.class.getSimpleName();

	/**
	 * onResult receives the DialogInterface constant of the pressed button, such as
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE, not its index in the labels array.
	 */
	public static interface ButtonListener {
		void onResult(int which);
	}

	public static AlertDialog showDialog(Activity activity, ButtonListener listener, String message) {
		return showDialog(activity, listener, message, null);
	}

	@SuppressLint("InflateParams")
	public static AlertDialog showImageDialog(Activity activity, ButtonListener listener, String message,
			Bitmap image, String title) {
		String[] buttons = null;
		View mainView = null;
		
		// With an image, the message goes into the layout's text view rather than the dialog
		// message, and a single OK button is used. Without one, buttons stay null and
		// createAndShowDialog adds OK itself.
		if (image != null) {
			Context context = activity.getApplicationContext();
			buttons = new String[] { context.getResources().getString(android.R.string.ok) };
			mainView = LayoutInflater.from(activity).inflate(SgpResourceIds.LayoutIds.sgp_image_dialog_layout, null);
			
			TextView messageView = (TextView) mainView.findViewById(SgpResourceIds.ViewIds.sgpImageDlgMessage);
			messageView.setText(message);

			ImageView imageView = (ImageView) mainView.findViewById(SgpResourceIds.ViewIds.spgimageDlgImage);
			imageView.setImageBitmap(image);
			return createAndShowDialog(activity, listener, null, title, buttons, mainView);
		}
		
		return createAndShowDialog(activity, listener, message, title, buttons, mainView);
	}
	
	public static AlertDialog showDialog(Activity activity, ButtonListener listener, String message, String title) {
		Context context = activity.getApplicationContext();
		String[] buttons = new String[] { context.getResources().getString(android.R.string.ok) };
		
		return showDialog(activity, listener, message, title, buttons);
	}
	
	public static AlertDialog showDialog(Activity activity, ButtonListener listener, String message, String title, String[] buttons) {
		AlertDialog dialog = createAndShowDialog(activity, listener, message, title, buttons, null);

		return dialog;
	}

	public static AlertDialog createAndShowDialog(Activity activity, ButtonListener listener, String message,
			String title, String[] buttons, View mainView) {
		AlertDialog dialog = null;
		SgpLog.info(TAG, "showDialog message = " + message);
		// A dialog needs text or a view; with both null nothing is shown and null is returned.
		// Null is also returned if building or showing throws, so callers must accept a null
		// result.
		if (message == null && mainView == null) {
			return dialog;
		}
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			if (title != null) {
				builder.setTitle(title);
			}
			if (mainView != null) {
				builder.setView(mainView);
			}
			if (message != null) {
				builder.setMessage(message);
			}
			if (buttons == null) {
				buttons = new String[] { activity.getApplicationContext().getResources().getString(android.R.string.ok) };
			}
			// buttons needs at least one label: an empty array throws here and is caught below,
			// which gives null. Labels past the third are ignored.
			builder.setPositiveButton(buttons[0], new PositiveClickListener(listener));
			if (buttons.length > 1) {
				builder.setNegativeButton(buttons[1], new NegativeClickListener(listener));
			}
			if (buttons.length > 2) {
				builder.setNeutralButton(buttons[2], new NeutralClickListener(listener));
			}
			// Back presses and outside taps do not close the dialog, so it ends only through a
			// button or a dismiss call.
			builder.setCancelable(false);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dialog;
	}
	
	public static AlertDialog showDialog(Activity activity, String message) {
		return showDialog(activity, message, null);
	}

	public static AlertDialog showDialog(Activity activity, String message, String title) {
		Context context = activity.getApplicationContext();
		String[] buttons = new String[] { context.getResources().getString(android.R.string.ok) };
		// A null listener still shows the button; the click classes skip the callback when the
		// listener is null.
		return showDialog(activity, null, message, title, buttons);
	}

	public static void showConfirmDialog(Activity activity, ButtonListener listener, String message) {
		showConfirmDialog(activity, listener, message, null);
	}

	public static void showConfirmDialog(Activity activity, ButtonListener listener, String message, String title) {
		Context context = activity.getApplicationContext();
		String[] buttons = new String[] { context.getResources().getString(android.R.string.ok),
			                              context.getResources().getString(android.R.string.cancel) };
		showDialog(activity, listener, message, title, buttons);
	}
}
