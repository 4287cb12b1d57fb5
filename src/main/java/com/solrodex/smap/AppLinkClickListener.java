/*
 * Opens an external link from the page, using the activity's shared mIsClickEvent flag so that
 * repeated taps start only one view intent.
 */
package com.solrodex.smap;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.solrodex.sgp.log.SgpLog;

class AppLinkClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    AppLinkClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This class never clears the flag, so every later tap is ignored until something else
        // resets it.
        if (activity.mIsClickEvent) {
            SgpLog.debug(MyPageActivity.TAG, "mIsClickEvent return");
        } else {
            activity.mIsClickEvent = true;
            String appLinkUrl = activity.mConfig.getString("applink_url");
            // When applink_url is null or empty, the all-apps banner URL is used instead.
            if (TextUtils.isEmpty(appLinkUrl)) {
                appLinkUrl = activity.mConfig.getString("banner_url_see_all_apps");
            }
            SgpLog.debug(MyPageActivity.TAG, "アプリLink有り : appLinkUrl = " + appLinkUrl);
            Uri uri = Uri.parse(appLinkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }
}
