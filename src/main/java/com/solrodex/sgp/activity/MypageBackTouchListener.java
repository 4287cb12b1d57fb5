package com.solrodex.sgp.activity;

import android.view.MotionEvent;
import android.view.View;

/**
 * マイページのタップ
 *
 */
class MypageBackTouchListener implements View.OnTouchListener {

    /**
     * マイページ
     */
	final SgpMypageActivity mypage;
	
	/**
	 * コンストラクタ
	 * @param mypage マイページ
	 */
	MypageBackTouchListener(SgpMypageActivity mypage) {
		this.mypage = mypage;
	}
	
	/* (非 Javadoc)
	 * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
           
		//画面遷移
		mypage.finishWithWebview();
		// Not consumed, so every touch event here, down and up alike, triggers finishWithWebview.
		return false;
	}

}
