/*
 * Lets a touch skip the opening movie. It stops playback and goes on to the next screen on every
 * touch event it receives.
 */
package com.solrodex.smap;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチリスナ
 */
class OpeningMovieTouchListener implements View.OnTouchListener {
	private final OpeningMovieActivity activity;
	
	OpeningMovieTouchListener(OpeningMovieActivity activity) {
		this.activity = activity;
	}

    @Override
	public boolean onTouch(View v, MotionEvent event) {
		// 再生中のムービーは停止
    	activity.videoView.stopPlayback();
    	
    	// 次の確認画面へ遷移
    	activity.proceedToNextScreen();
    	
    	// Returning false leaves the event to the view's own handling.
    	return false;
	}
}
