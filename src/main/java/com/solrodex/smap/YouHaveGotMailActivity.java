/*
 * Shows a notification screen with an image or text message and two buttons: one handled by a mail
 * box listener, the other by a finish listener. The message image comes from an asset path named
 * in the config. When that yields no drawable, a text message over a base image is shown instead.
 * Releases of the back key are diverted to confirmExit.
 */
package com.solrodex.smap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrodex.sgp.util.SgpImageUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * 通知アクティビティ
 */
public class YouHaveGotMailActivity extends SmapBaseActivity {

	/**
	 * Decodes an image from the app assets. Returns null when opening the asset throws
	 * IOException, and BitmapFactory also yields null for data it cannot decode.
	 */
	public Bitmap loadAssetBitmap(String imageName) {
		Bitmap res = null;

		try {
			res = BitmapFactory.decodeStream(getResources().getAssets().open(imageName));
		} catch (IOException e) {
			
		}
		return res;
	}

	/**
	 * Returns null for a missing or empty config path, and for any exception while opening or
	 * decoding, which is printed. onCreate treats null as having no image.
	 */
	public Drawable loadMailImageDrawable() {
		Drawable res = null;
		String assetsPath;
		assetsPath = mConfig.getString("you_got_mail_img");
		if ( (assetsPath == null) || (assetsPath.length() == 0) ) {
			return res; //null
		}
        try
        {
            InputStream is = getResources().getAssets().open(assetsPath);
            res = Drawable.createFromStream(is, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

		return res;	//null
	}

	/**
	 * 後退キー対応
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean res;
		final int	keyCode = event.getKeyCode();
		final int	action = event.getAction();

		// Only the key release is caught; the press still reaches super. Returning false without
		// calling super stops the default back handling, so leaving this screen goes through
		// confirmExit.
		if (keyCode == KeyEvent.KEYCODE_BACK && action == KeyEvent.ACTION_UP) {
			confirmExit();
			res = false;	//イベントは継続させない
		} else {
			res = super.dispatchKeyEvent(event);
		}
		return res;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(mConfig.getLayoutId("you_have_got_mail_activity_layout"));

		TextView message;
		ImageView messageImage;
		ImageView buttonMailBox;
		Drawable autoImageDrawable;

		// Lets set description message background.
		message = (TextView) findViewById(getResourceIdTypeId("tv_getMailMessageText"));
		messageImage = (ImageView) findViewById(getResourceIdTypeId("iv_mailBkImage"));

		autoImageDrawable = loadMailImageDrawable();
		// A null drawable selects the text layout. The message view is shown with config text, a
		// pixel size from getTextSize(20) and the site color, over the base image.
		if ( autoImageDrawable == null ) {
			message.setVisibility(View.VISIBLE);
			message.setText(mConfig.getString("you_have_got_mail_message"));
			message.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize(20));
			message.setTextColor(this.getResourceIdTypeColor("site_color"));
			messageImage.setImageDrawable(mConfig.getDrawable("x02_01_base"));
		}
		else {
			message.setVisibility(View.GONE);
			messageImage.setImageDrawable(autoImageDrawable);
		}

		// Lets set background of "go to mail" button.
		buttonMailBox = (ImageView) findViewById(getResourceIdTypeId("iv_gotoMailBoxBtn"));
		// Clearing to null first drops the previous bitmap. If the asset fails to load, the button
		// is left with no image.
		buttonMailBox.setImageBitmap(null);
		buttonMailBox.setImageBitmap(this.loadAssetBitmap("commons/x00_01_btn_mail_goto.png"));

		// Each button is sized to half the display width, for example 1080 / 2 = 540. The skip
		// button differs only by a top margin of 30.
		adjustImageView(buttonMailBox, buttonMailBox.getDrawable(), (SgpImageUtil.getDispWidth(this) / 2), new Integer[] { 5, 0, 5, 5 });

		buttonMailBox.setOnClickListener(new MailBoxClickListener(this));

		// Lets set background of "skip" button.
		buttonMailBox = (ImageView) findViewById(getResourceIdTypeId("iv_skipMailBoxBtn"));
		buttonMailBox.setImageBitmap(null);
		buttonMailBox.setImageBitmap(this.loadAssetBitmap("commons/x00_01_btn_mail_skip.png"));

		adjustImageView(buttonMailBox, buttonMailBox.getDrawable(), (SgpImageUtil.getDispWidth(this) / 2), new Integer[] { 5, 30, 5, 5 });

		buttonMailBox.setOnClickListener(new FinishClickListener(this));
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
