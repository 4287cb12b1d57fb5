/*
 * Opens the story purchase category screen from the my page. The activity's shared mIsClickEvent
 * flag makes sure only the first tap starts a screen.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

/**
 * マイページ画面のストーリー購入クリックリスナ
 */
class MyPageBuyStoryClickListener implements View.OnClickListener {
    private final MyPageActivity activity;

    MyPageBuyStoryClickListener(MyPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.mIsClickEvent) {
            SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
            return;
        }
        // The flag is set before startActivity, so a second quick tap returns early; this listener
        // never clears it.
        activity.mIsClickEvent = true;

        Intent intent;
        intent = new Intent(activity.getApplicationContext(), BuyStoryCategoryActivity.class);
        SgpLog.debug(MyPageActivity.TAG, "to BuyStoryCategoryActivity");
        activity.startActivity(intent);
    }
}
