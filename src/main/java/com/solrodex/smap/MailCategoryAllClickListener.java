/*
 * Opens the mail box for the fixed character id "00031" unless the activity's refreshPending flag
 * is set. Unlike the per-category listener, it does not set that flag itself.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class MailCategoryAllClickListener implements View.OnClickListener {

    final MailCategoryActivity activity;

    MailCategoryAllClickListener(MailCategoryActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        if (activity.refreshPending) {
            SgpLog.debug(MailCategoryActivity.TAG, "mIsClickEvent return");
        } else {
            Intent intent = new Intent(activity.getApplication(), MailBoxActivity.class);
            intent.putExtra("characterId", "00031");
            activity.startActivity(intent);
        }
    }
}
