/*
 * Opens the news list from the page. While the shared click flag is set the tap is skipped, and
 * the flag is set before the launch.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class NewsClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    NewsClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // for Double Click
        if (activity.mIsClickEvent) {
            SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
        } else {
            activity.mIsClickEvent = true;
            // The activity itself is the context here, where the sibling listeners pass the
            // application context.
            Intent i = new Intent(activity, NewsListActivity.class);
            activity.startActivity(i);
        }
    }
}
