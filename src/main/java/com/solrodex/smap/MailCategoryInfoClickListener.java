/*
 * Opens the mail box for the character id fixed at construction. The activity's needsRefresh flag
 * drops taps while it is set, and displayed is cleared after the launch.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class MailCategoryInfoClickListener implements View.OnClickListener {

    final MailCategoryInfoActivity activity;
    final String characterId;

    MailCategoryInfoClickListener(MailCategoryInfoActivity activity, String characterId) {
        super();
        this.activity = activity;
        this.characterId = characterId;
    }

    @Override
    public void onClick(View view) {
        if (activity.needsRefresh) {
            SgpLog.debug(MailCategoryInfoActivity.LOG_TAG, "mIsClickEvent return");
        } else {
            // The flag is set before the launch so that a second tap before the screen changes is
            // ignored.
            activity.needsRefresh = true;
            Intent intent = new Intent(activity.getApplication(), MailBoxActivity.class);
            intent.putExtra("characterId", characterId);
            activity.startActivity(intent);
            activity.displayed = false;
        }
    }
}
