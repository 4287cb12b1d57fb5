/*
 * Opens the settings screen from the menu list screen; nothing blocks repeated taps, so each one
 * starts a launch.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuSettingsClickListener implements View.OnClickListener {

    final MenuListActivity activity;

    MenuSettingsClickListener(MenuListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity.getApplication(), SettingsActivity.class);
        activity.startActivity(intent);
    }
}
