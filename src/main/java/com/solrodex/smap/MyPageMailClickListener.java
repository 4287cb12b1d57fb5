/*
 * Opens the mail category screen from the my page, once per mIsClickEvent cycle.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * マイページ画面のお手紙クリックリスナ
 */
class MyPageMailClickListener implements View.OnClickListener {
    private final MyPageActivity activity;

    MyPageMailClickListener(MyPageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Logged before the guard, so dropped taps log too.
        SgpLog.debug(MyPageActivity.TAG, "MailCategoryActivity");

		if (activity.mIsClickEvent) {
			SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
			return;
		}
		// Set just before startActivity, so rapid repeated taps open only one screen.
		activity.mIsClickEvent = true;
		Intent intent = new Intent(activity.getApplicationContext(), MailCategoryActivity.class);
		activity.startActivity(intent);
	}
}
