/*
 * Opens the policies screen from the menu list screen; nothing blocks repeated taps, so each one
 * starts a launch.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.view.View;

class MenuPoliciesClickListener implements View.OnClickListener {

    final MenuListActivity activity;

    MenuPoliciesClickListener(MenuListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.getApplication(), PoliciesActivity.class);
        activity.startActivity(intent);
    }
}
