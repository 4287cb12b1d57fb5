/*
 * Opens one mail category. The index given at construction picks a prefix from
 * CharacterHelper.categoryPrefixes and a title numbered from one, and refreshPending blocks repeat
 * taps.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;
import com.solrodex.smap.support.CharacterHelper;

class MailCategoryClickListener implements View.OnClickListener {

    final MailCategoryActivity activity;
    final int categoryIndex;

    MailCategoryClickListener(MailCategoryActivity activity, int categoryIndex) {
        super();
        this.activity = activity;
        this.categoryIndex = categoryIndex;
    }

    @Override
    public void onClick(View arg0) {
        if (activity.refreshPending) {
            SgpLog.debug(MailCategoryActivity.TAG, "mIsClickEvent return");
        } else {
            // The flag is set before the launch so that a second tap before the screen changes is
            // dropped.
            activity.refreshPending = true;
            String[] categories = CharacterHelper.categoryPrefixes;
            // The index must lie within categoryPrefixes; index 0 gives the title "カテゴリ 1".
            Intent intent = activity.createCategoryIntent(categories[categoryIndex],
                    "カテゴリ " + (categoryIndex + 1));
            activity.startActivity(intent);
            activity.isCreateView = false;
        }
    }
}
