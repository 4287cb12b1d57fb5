/*
 * Logs the tap and forwards it to callTwitter on the page activity, without a double-tap guard.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class TwitterClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    TwitterClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SgpLog.debug(MyPageActivity.TAG, "callTwitter");
        activity.callTwitter();
    }
}
