/*
 * Opens the config's banner_url_see_all_apps in whatever app handles a view intent for it. There
 * is no click guard, so every tap starts a new view intent.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class SeeAllAppsClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    SeeAllAppsClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View arg0) {
        Uri uri = Uri.parse(activity.mConfig.getString("banner_url_see_all_apps"));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }
}
