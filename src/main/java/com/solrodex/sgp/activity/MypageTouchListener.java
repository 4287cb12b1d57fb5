/*
 * On any touch event, including each move or lift, calls finishWithWebview on the my-page activity
 * and returns false, so the event is not consumed here.
 */
package com.solrodex.sgp.activity;

import android.view.MotionEvent;
import android.view.View;

/*マイページのタップ*/
class MypageTouchListener implements View.OnTouchListener {

	final SgpMypageActivity mypage;
	MypageTouchListener(SgpMypageActivity mypage) {
		this.mypage = mypage;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		//画面遷移
		mypage.finishWithWebview();
		return false;
	}

}
