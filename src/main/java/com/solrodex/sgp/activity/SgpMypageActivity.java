/*
 * Decides, for each launch Intent, whether to show a stored message or go straight on to
 * SgpWebviewActivity. onCreate saves the context and application, then runs onNewIntent, which
 * dismisses any earlier push dialog and reads "message" from the private "pref" preferences. An
 * empty message finishes through finishWithWebview. Otherwise showMessage draws either a custom
 * push dialog or the title screen with an image dialog, chosen by displayMode. The lock-screen
 * window flags added for the push mode are cleared again in onStop.
 */
package com.solrodex.sgp.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrodex.sgp.SgpApplication;
import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.sgp.common.ResourceHelper;
import com.solrodex.sgp.dialog.AlertDialogs;
import com.solrodex.sgp.log.SgpLog;

public class SgpMypageActivity extends Activity {
	static final String TAG = SgpMypageActivity.class.getSimpleName();

	/**
	 * These flags let the window appear over a locked screen, dismiss the keyguard and turn the
	 * display on; they are added only when displayMode is 1 and removed in onStop.
	 */
	private final int windowFlags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
									WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
									WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
									WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;

	private SgpApplication application = null;
	private AlertDialog dialog = null;
	/**
	 * 0 selects the title layout with an image dialog, and finishWithWebview then just finishes; 1
	 * selects the push layout, the lock-screen flags and a webview start on finish. Any other
	 * positive value draws like 0 but still starts the webview.
	 */
	private int displayMode = 0;
	private Context ctx = null;
	private Intent pending = null;
	
	/**
	 * The webview is started only when displayMode is above 0, using CLEAR_TOP and NEW_TASK so
	 * that an instance already in the task is reused with the activities above it cleared; this
	 * activity finishes either way.
	 */
	final void finishWithWebview() {
		if (displayMode > 0) {
			Intent intent = new Intent(ctx, SgpWebviewActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
		finish();
	}

	private void showMessage(String message, Bitmap bm) {
		ResourceHelper rID = new ResourceHelper(application);
		
		// APP_NAME serves as the title text of the push layout and as the title of the image
		// dialog.
		String appName = rID.getString("APP_NAME");
		
		switch (displayMode) {
		case 1:
			// プッシュ受信時用レイアウトを表示
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(SgpResourceIds.LayoutIds.sgp_push_view_layout,
					(ViewGroup) findViewById(SgpResourceIds.ViewIds.sgpPushViewRoot));
			TextView tv1 = (TextView) layout.findViewById(SgpResourceIds.ViewIds.sgpPushViewTitle);
			tv1.setText(appName);
			tv1.invalidate();
			ImageView iv1 = (ImageView) layout.findViewById(SgpResourceIds.ViewIds.sgpPushViewImage);
			if (bm != null) {
				iv1.setImageBitmap(bm);
			}
			iv1.setOnTouchListener(new MypageTouchListener(this));
			iv1.setScaleType(ScaleType.FIT_XY);
			iv1.setAdjustViewBounds(true);
			iv1.invalidate();
			TextView tv2 = (TextView) layout.findViewById(SgpResourceIds.ViewIds.sgpPushViewMessage);
			tv2.setTextColor(Color.WHITE);
			if (message != null) {
				tv2.setText(message);
			} else {
				tv2.setVisibility(View.GONE);
			}
			tv2.setOnTouchListener(new MypageBackTouchListener(this));
			tv2.invalidate();
			layout.setBackgroundColor(Color.BLACK);
			layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			layout.invalidate();
			// The dialog is not cancelable and ignores outside taps, so back presses and taps
			// around it do not close it.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
			builder.setCancelable(false);
			dialog = builder.create();
			// A window feature must be requested before the dialog is shown, which is why this
			// call sits between create and show.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.show();
			break;
		default:
			// アプリ起動用レイアウト(タイトル選択画面)を表示
			setContentView(SgpResourceIds.LayoutIds.sgp_title_activity_layout);
			String srctemp = rID.getString("TITLE_BACKGROUND_COLOR");
			if (srctemp != null) {
				RelativeLayout base = (RelativeLayout) SgpMypageActivity.this
						.findViewById(SgpResourceIds.ViewIds.sgpTitleBase);
				// The configured value must be a form Color.parseColor accepts, such as #RRGGBB;
				// any other string makes it throw.
				base.setBackgroundColor(Color.parseColor(srctemp));
			}
			ImageView image = ((ImageView) findViewById(SgpResourceIds.ViewIds.sgpTitleImageView));
			String drawablePath = rID.getString("TITLE_DRAWABLE_LOGO");
			if (!TextUtils.isEmpty(drawablePath)) {
				image.setImageDrawable(rID.getDrawable(drawablePath));
			}
			
			// With bm null, showImageDialog builds a plain message dialog and passes no labels, so
			// createAndShowDialog falls back to a single OK button.
			AlertDialogs.showImageDialog(this, new MypageDelayedCallback(this), message, bm, appName);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;
		application = (SgpApplication) getApplication();
        
		onNewIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		SgpLog.debug(TAG, "onNewIntent");
		if (pending != null) {
			return;
		}
		super.onNewIntent(intent);

		// A push dialog left over from an earlier Intent is dismissed before the new Intent is
		// handled, so two are not stacked.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		displayMode = 0;
		String message = null;
		// Any failure while reading the preferences leaves message null, which leads to
		// finishWithWebview below.
		try {
			SharedPreferences sp = getSharedPreferences("pref", MODE_PRIVATE);
			message = sp.getString("message", null);
			sp.getString("base64", null);
		} catch (Exception e) {
		}

		switch (displayMode) {
		case 1:
			// 画面最前面に出す
			getWindow().addFlags(windowFlags);
			break;
		default:
			break;
		}
		
		// Both null and an empty string count as no message.
		if (TextUtils.isEmpty(message)) {
			finishWithWebview();
		} else {
			showMessage(message, null);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Because they are cleared on stop, the lock-screen flags last only while the activity is
		// visible; a later push-mode Intent adds them again.
		getWindow().clearFlags(windowFlags);
	}

	/**
	 * Opens SgpWebviewActivity and then finishes this activity. When an owner id exists, it passes
	 * a url made of the my-page url plus buildOpenSocialUrl("?"); otherwise the webview gets no
	 * url extra. Any exception while starting is swallowed, and finish still runs.
	 */
	class WebviewLauncher implements Runnable {
		@Override
		public void run() {
			try {
				Intent intent = new Intent(getApplication(), SgpWebviewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				String url = null;
				if (!application.isOwnerIdMissing()) {
					SpannableStringBuilder sb = new SpannableStringBuilder();
					sb.append(application.getMyPageUrl());
					sb.append(application.buildOpenSocialUrl("?"));
					url = sb.toString();
					intent.putExtra("url", url);
					intent.putExtra("from", "Starting from GCM");
				}
				startActivity(intent);
			} catch (Exception e) {
			}
			finish();
		}
	}
}
