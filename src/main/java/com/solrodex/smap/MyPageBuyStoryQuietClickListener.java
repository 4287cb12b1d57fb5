/*
 * Opens the same story purchase category screen as the other buy-story listener, under the same
 * mIsClickEvent guard. It logs nothing when it starts the screen.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * マイページ画面のストーリー購入クリックリスナ
 */
class MyPageBuyStoryQuietClickListener implements View.OnClickListener {
    private final MyPageActivity activity;

    MyPageBuyStoryQuietClickListener(MyPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mIsClickEvent) {
            SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
            return;
        }
        // Takes the shared flag before startActivity, so repeated taps are ignored until other
        // code clears it.
        activity.mIsClickEvent = true;

        Intent intent;
        intent = new Intent(activity.getApplicationContext(), BuyStoryCategoryActivity.class);
        activity.startActivity(intent);
    }
}
