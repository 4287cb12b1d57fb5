/*
 * Opens the FAQ list from the menu list screen; no click guard is kept, so each tap starts a new
 * launch.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuFaqClickListener implements View.OnClickListener {

    final MenuListActivity activity;

    MenuFaqClickListener(MenuListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplication(), FaqListActivity.class);
        activity.startActivity(intent);
    }
}
