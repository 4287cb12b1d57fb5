/*
 * Click handler for the start button on the first screen. On the first click it switches to the
 * wait layout, shows the logo or hides the image, and turns off the long-press menu. It then asks
 * the PlayStarter to begin play, and the result arrives at the activity's startListener.
 */
package com.solrodex.sgp.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.solrodex.sgp.SgpResourceIds;
import com.solrodex.sgp.log.SgpLog;

/**
 * ネイティブスタート<br>
 *
 */
class PlayStartClickListener implements View.OnClickListener{

   final SgpWebviewActivity activity;

   PlayStartClickListener(SgpWebviewActivity activity) {
   	this.activity = activity;
   }
	
	
	@Override
	public void onClick(View v) {
		
		// buttonNo is the guard: once it is set to 1 here, further clicks do nothing until playNew
		// or onDialogResult resets it to 0.
		if (this.activity.buttonNo == 0) {
			this.activity.buttonNo = 1; // 無料ボタンを押しました。
			this.activity.setContentView(SgpResourceIds.LayoutIds.sgp_wait_activity_layout);
			SgpLog.debug(SgpWebviewActivity.TAG, "setContentView(R.layout.sgp_wait_activity_layout");

			ImageView iv = (ImageView)activity.mActivity.findViewById(SgpResourceIds.ViewIds.sgpWaitImageView);
      		String value = this.activity.mRes.getString("TITLE_DRAWABLE_LOGO");
      		
      		if (!TextUtils.isEmpty(value)) {
                iv.setImageDrawable(this.activity.mConfig.getDrawable(value));
      		}
      		else {
                iv.setVisibility(ImageView.GONE);
      		}
            iv.invalidate();
        
            this.activity.menuEnabled = false;
	            
			// プレイ開始処理(API呼び出し)
            this.activity.startLoader.startPlay(this.activity.startListener, this.activity.mApplication.getTermId(), null, null);
			SgpLog.debug(SgpWebviewActivity.TAG, "startPlay");
		}
		
	}
}
