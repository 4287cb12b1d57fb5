/*
 * Forwards a tap to the page activity's callFacebookLike; this class keeps no click-flag guard.
 */
package com.solrodex.smap;

import android.view.View;

class FacebookLikeClickListener implements View.OnClickListener {

    final MyPageActivity activity;

    FacebookLikeClickListener(MyPageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.callFacebookLike();
    }
}
