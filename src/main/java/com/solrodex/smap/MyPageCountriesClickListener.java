/*
 * Opens the countries screen from the my page, once per mIsClickEvent cycle.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * マイページ画面の出会った国クリックリスナ
 */
class MyPageCountriesClickListener implements View.OnClickListener {
    private final MyPageActivity activity;

    MyPageCountriesClickListener(MyPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This log line runs on every tap, including taps that the guard below then drops.
        SgpLog.debug(MyPageActivity.TAG, "CountriesActivity");

		if (activity.mIsClickEvent) {
			SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
			return;
		}
		activity.mIsClickEvent = true;
		
		// The intent is built from the Application context and started by the activity itself.
		Intent intent = new Intent(activity.getApplication(), CountriesActivity.class);
		activity.startActivity(intent);
	}
}
