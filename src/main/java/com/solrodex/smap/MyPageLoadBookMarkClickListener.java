/*
 * Opens the bookmark load screen from the my page, once per mIsClickEvent cycle.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * マイページ画面のブックマーククリックリスナ
 */
class MyPageLoadBookMarkClickListener implements View.OnClickListener {
    private final MyPageActivity activity;
    
    MyPageLoadBookMarkClickListener(MyPageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Logged before the guard, so it also appears for taps that are ignored.
        SgpLog.debug(MyPageActivity.TAG, "LoadBookMarkActivity");
		if (activity.mIsClickEvent) {
			SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
			return;
		}
		// Set before the intent is built, so a tap that arrives before the screen changes returns
		// early.
		activity.mIsClickEvent = true;
	    
	    Intent intent = new Intent(activity.getApplication(), LoadBookMarkActivity.class);
    	activity.startActivity(intent);
	}
}
