/*
 * Opens the invite screen from the menu list screen; nothing blocks repeated taps, so each one
 * starts a launch.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuInviteClickListener implements View.OnClickListener {

    final MenuListActivity activity;

    MenuInviteClickListener(MenuListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(activity.getApplication(), InviteActivity.class);
        activity.startActivity(intent);
    }
}
