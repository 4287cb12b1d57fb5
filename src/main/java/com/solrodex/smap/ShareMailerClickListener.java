/*
 * Logs the tap and forwards it to the page activity's callShareMailer, with no click-flag check.
 */
package com.solrodex.smap;

import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class ShareMailerClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    ShareMailerClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SgpLog.debug(MyPageActivity.TAG, "callShareMailer");
        activity.callShareMailer();
    }
}
