/*
 * Opens the lover list screen from the my page, once per mIsClickEvent cycle.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * マイページ画面の恋人リストクリックリスナ
 */
class MyPageMenClickListener implements View.OnClickListener {
    private final MyPageActivity activity;
    MyPageMenClickListener(MyPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Logged on every tap, including taps the guard then ignores.
        SgpLog.debug(MyPageActivity.TAG, "MenActivity");

		if (activity.mIsClickEvent) {
			SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
			return;
		}
		// Taken before the start call, so further taps return until the flag is cleared elsewhere.
		activity.mIsClickEvent = true;
		
		Intent intent = new Intent(activity.getApplication(), MenActivity.class);
		activity.startActivity(intent);
	}
}
