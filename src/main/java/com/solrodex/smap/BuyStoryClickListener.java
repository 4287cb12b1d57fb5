/*
 * Opens the story purchase category screen from the page; while the activity's shared click flag
 * is set, the tap is dropped.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class BuyStoryClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    BuyStoryClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;

    }

    @Override
    public void onClick(View v) {
        // for Double Click
        if (activity.mIsClickEvent) {
            SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
        } else {
            // The flag is set before startActivity so that a second tap arriving before the screen
            // changes is ignored.
            activity.mIsClickEvent = true;
            Intent intent = new Intent(activity.getApplicationContext(),
                    BuyStoryCategoryActivity.class);
            activity.startActivity(intent);
        }
    }
}
