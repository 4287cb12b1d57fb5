/*
 * Opens the photo category screen from the my page, once per mIsClickEvent cycle.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * マイページ画面の写真カテゴリクリックリスナ
 */
class MyPagePhotoCategoryClickListener implements View.OnClickListener {
    private final MyPageActivity activity;
    MyPagePhotoCategoryClickListener(MyPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (activity.mIsClickEvent) {
            SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
            return;
        }
        // The guard runs before the log line, so ignored taps log only the early-return message.
        activity.mIsClickEvent = true;

        SgpLog.debug(MyPageActivity.TAG, "to PhotoCategoryActivity");
        // Built from the Application context and started through the activity.
        Intent intent = new Intent(activity.getApplication(), PhotoCategoryActivity.class);
        activity.startActivity(intent);
    }
}
